package unnamed;

import android.view.View;

import com.norromex.show.core.UI.EmMoreStickerActivity;
import com.norromex.show.core.UI.EmStickerDetailActivity;

public class PackageItemClickListener implements View.OnClickListener
{
	final EmMoreStickerActivity.PackageListAdapter adapter;
	private final StickerPackage stickerPackage;
	
	public PackageItemClickListener(EmMoreStickerActivity.PackageListAdapter adapter, StickerPackage stickerPackage)
	{
		super();
		this.adapter = adapter;
		this.stickerPackage = stickerPackage;
	}
	
	@Override
	public void onClick(View v)
	{
		EmMoreStickerActivity outer = EmMoreStickerActivity.PackageListAdapter.getOuterActivity(this.adapter);
		EmStickerDetailActivity.start(EmMoreStickerActivity.getActivity(outer), this.stickerPackage);
	}
}
