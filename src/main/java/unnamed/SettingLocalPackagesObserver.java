package unnamed;

import com.norromex.show.core.UI.EmStickerSettingActivity;

import java.util.Observable;
import java.util.Observer;

public class SettingLocalPackagesObserver implements Observer
{
	final EmStickerSettingActivity activity;
	
	public SettingLocalPackagesObserver(EmStickerSettingActivity activity)
	{
		super();
		this.activity = activity;
	}
	
	@Override
	public void update(Observable observable, Object data)
	{
		EmStickerSettingActivity.refreshPackageList(this.activity);
	}
}
