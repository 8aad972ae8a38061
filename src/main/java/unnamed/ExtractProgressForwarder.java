package unnamed;

import android.app.Activity;

class ExtractProgressForwarder
    implements FileHelper.ProgressListener
{
    final StickerManager manager;
    private final Activity activity;

    ExtractProgressForwarder(StickerManager sticker, Activity activity)
    {
        super();
        this.manager = sticker;
        this.activity = activity;
    }

    @Override
    public void onProgress(float f, String s)
    {
        this.activity.runOnUiThread(new ExtractProgressRunnable(this, s, f));
    }
}
