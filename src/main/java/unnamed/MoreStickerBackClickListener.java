package unnamed;

import android.view.View;

import com.norromex.show.core.UI.EmMoreStickerActivity;

public class MoreStickerBackClickListener implements View.OnClickListener
{
	final EmMoreStickerActivity activity;
	
	public MoreStickerBackClickListener(EmMoreStickerActivity activity)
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
