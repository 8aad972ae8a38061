package unnamed;

import android.view.View;

import com.norromex.show.core.UI.EmStickerDetailActivity;
import com.norromex.show.sdk.StickerConfig;

public class DownloadButtonClickListener implements View.OnClickListener
{
	final EmStickerDetailActivity activity;
	
	public DownloadButtonClickListener(EmStickerDetailActivity activity)
	{
		super();
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v)
	{
		StickerConfig.downloadPackage(EmStickerDetailActivity.getActivity(this.activity),
				EmStickerDetailActivity.getStickerPackage(this.activity));
	}
}
