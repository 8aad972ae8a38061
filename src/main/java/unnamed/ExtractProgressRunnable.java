/*
 * Runs on the UI thread, records extraction progress for one package in the manager's
 * downloadProgress map, and posts kDownloadProgressUpdated with that id.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

class ExtractProgressRunnable
    implements Runnable
{
    final ExtractProgressForwarder forwarder;
    private final String id;
    private final float progress;

    ExtractProgressRunnable(ExtractProgressForwarder forwarder, String id, float progress)
    {
        super();
        this.forwarder = forwarder;
        this.id = id;
        this.progress = progress;
    }

    @Override
    public void run()
    {
        // Extraction fills the second half, so a progress of 0.4 is stored as 0.5 + 0.2 = 0.7,
        // carrying on from where the download stopped.
        this.forwarder.manager.downloadProgress.put(this.id, new Float(0.5F + 0.5F * this.progress));
        Map map = new HashMap();
        map.put("id", this.id);
        EventBus.getInstance().post("kDownloadProgressUpdated", map);
    }
}
