package unnamed;

import android.view.View;

import com.norromex.show.core.UI.EmMoreStickerActivity;
import com.norromex.show.core.UI.EmStickerDetailActivity;

public class BannerClickListener implements View.OnClickListener
{
	final EmMoreStickerActivity.PackageListAdapter adapter;
	
	public BannerClickListener(EmMoreStickerActivity.PackageListAdapter adapter)
	{
		super();
		this.adapter = adapter;
	}
	
	@Override
	public void onClick(View v)
	{
		EmMoreStickerActivity outer = EmMoreStickerActivity.PackageListAdapter.getOuterActivity(this.adapter);
		EmStickerDetailActivity.start(EmMoreStickerActivity.getActivity(outer), EmMoreStickerActivity.getBannerPackage(outer));
	}
}
