/*
 * Relays progress callbacks from a package download onto the activity's UI thread by posting a
 * DownloadProgressRunnable that carries the id and progress value.
 */
package unnamed;

import android.app.Activity;

class DownloadProgressForwarder
    implements FileHelper.ProgressListener
{
    final PackageDownloadTask task;
    private final Activity activity;

    DownloadProgressForwarder(PackageDownloadTask task, Activity activity)
    {
        super();
        this.task = task;
        this.activity = activity;
    }

    @Override
    public void onProgress(float progress, String id)
    {
        this.activity.runOnUiThread(new DownloadProgressRunnable(this, id, progress));
    }
}
