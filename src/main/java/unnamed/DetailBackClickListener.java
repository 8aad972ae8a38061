package unnamed;

import android.view.View;

import com.norromex.show.core.UI.EmStickerDetailActivity;

public class DetailBackClickListener implements View.OnClickListener
{
	final EmStickerDetailActivity activity;
	
	public DetailBackClickListener(EmStickerDetailActivity activity)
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
