package unnamed;

import android.view.View;

import com.norromex.show.core.UI.EmMoreStickerActivity;
import com.norromex.show.core.UI.EmStickerSettingActivity;

public class MoreStickerSettingClickListener implements View.OnClickListener
{
	final EmMoreStickerActivity activity;
	
	public MoreStickerSettingClickListener(EmMoreStickerActivity activity)
	{
		super();
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v)
	{
		EmStickerSettingActivity.start(this.activity);
	}
}
