/*
 * Downloads a sticker package's zip in the background, installs it through the manager, then on
 * the UI thread deletes the downloaded file, clears its progress entry and posts the outcome.
 * doInBackground delegates to downloadAndInstall, which returns false at the first step that
 * fails. onPostExecute hands that boolean to onDownloadFinished, which posts a "done" status plus
 * a tracking event and a local-packages update, or else a "fail" status.
 */
package unnamed;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

class PackageDownloadTask extends AsyncTask<Void, String, Boolean> {
    final StickerManager manager;
    private final StickerPackage pkg;
    private final String downloadPath;
    private final Activity activity;

    PackageDownloadTask(StickerManager manager, StickerPackage pkg, String downloadPath, Activity activity)
    {
        super();
        this.manager = manager;
        this.pkg = pkg;
        this.downloadPath = downloadPath;
        this.activity = activity;
    }

    protected Boolean downloadAndInstall(Void Params[]) {
        // Download progress is reported through a DownloadProgressForwarder built from this task
        // and the activity.
        if (!FileHelper.downloadFile(this.pkg.zipUrl, this.downloadPath, this.pkg.packageId, new DownloadProgressForwarder(this, this.activity)))
        {
            return Boolean.valueOf(false);
        }

        // Install runs only after the download returned true, and it reads the file at
        // downloadPath.
        if (!this.manager.installPackage(this.activity, this.pkg, this.downloadPath))
        {
            return Boolean.valueOf(false);
        }

        return Boolean.valueOf(true);
    }

    protected void onDownloadFinished(Boolean result) {
        // The file is deleted on success and on failure, since installation has already finished
        // with it.
        File f = new File(this.downloadPath);
        f.delete();
        // The progress entry is removed on both outcomes, before any event is posted.
        this.manager.downloadProgress.remove(this.pkg.packageId);

        if (result.booleanValue())
        {
            HashMap<String, String> trackingParams = new HashMap<String, String>();
            trackingParams.put("package_id", this.pkg.packageId);
            EventTracker.getInstance(this.activity).trackEvent("download_package", trackingParams);

            Map<String, String> Params = new HashMap<String, String>();
            Params.put("id", this.pkg.packageId);
            Params.put("status", "done");
            EventBus.getInstance().post("kDownloadStatusUpdated", Params);
            // This event carries no payload.
            EventBus.getInstance().post("kLocalPackagesUpdated", null);
        }
        else
        {
            Map<String, String> Params = new HashMap<String, String>();
            Params.put("id", this.pkg.packageId);
            Params.put("status", "fail");
            EventBus.getInstance().post("kDownloadStatusUpdated", Params);
        }
    }

    @Override
    protected Boolean doInBackground(Void... params)
    {
        return downloadAndInstall(params);
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        onDownloadFinished(result);
    }
}
