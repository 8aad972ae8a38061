/*
 * Relays progress callbacks from unzipping a package onto the activity's UI thread by posting an
 * ExtractProgressRunnable that carries the id and progress value.
 */
package unnamed;

import android.app.Activity;

class ExtractProgressForwarder
    implements FileHelper.ProgressListener
{
    final StickerManager manager;
    private final Activity activity;

    ExtractProgressForwarder(StickerManager manager, Activity activity)
    {
        super();
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public void onProgress(float progress, String id)
    {
        this.activity.runOnUiThread(new ExtractProgressRunnable(this, id, progress));
    }
}
