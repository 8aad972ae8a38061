package unnamed;

import android.view.View;

import com.norromex.show.core.UI.EmStickerSettingActivity;

public class SettingBackClickListener implements View.OnClickListener
{
	final EmStickerSettingActivity activity;
	
	public SettingBackClickListener(EmStickerSettingActivity activity)
	{
		super();
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v)
	{
		this.activity.finish();
	}
}
