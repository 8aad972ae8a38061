package unnamed;

import com.norromex.show.core.UI.EmMoreStickerActivity;

import java.util.Observable;
import java.util.Observer;

public class MoreStickerDownloadStatusObserver implements Observer
{
	final EmMoreStickerActivity activity;
	
	public MoreStickerDownloadStatusObserver(EmMoreStickerActivity activity)
	{
		super();
		this.activity = activity;
	}
	
	@Override
	public void update(Observable observable, Object data)
	{
		EmMoreStickerActivity.refreshPackageList(this.activity);
	}
}
