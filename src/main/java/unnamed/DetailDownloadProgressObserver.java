package unnamed;

import com.norromex.show.core.UI.EmStickerDetailActivity;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class DetailDownloadProgressObserver implements Observer
{
	final EmStickerDetailActivity activity;
	
	public DetailDownloadProgressObserver(EmStickerDetailActivity activity)
	{
		super();
		this.activity = activity;
	}
	
	@Override
	public void update(Observable observable, Object data)
	{
		EmStickerDetailActivity.updateDownloadStatus(this.activity, (String) ((Map) data).get("id"));
	}
}
