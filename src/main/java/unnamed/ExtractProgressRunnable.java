package unnamed;

import java.util.HashMap;
import java.util.Map;

class ExtractProgressRunnable
    implements Runnable
{
    final ExtractProgressForwarder forwarder;
    private final String id;
    private final float progress;

    ExtractProgressRunnable(ExtractProgressForwarder extractprogressforwarder, String s, float f)
    {
        super();
        this.forwarder = extractprogressforwarder;
        this.id = s;
        this.progress = f;
    }

    @Override
    public void run()
    {
        this.forwarder.manager.downloadProgress.put(this.id, new Float(0.5F + 0.5F * this.progress));
        Map map = new HashMap();
        map.put("id", this.id);
        EventBus.getInstance().post("kDownloadProgressUpdated", map);
    }
}
