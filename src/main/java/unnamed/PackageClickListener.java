package unnamed;

import android.view.View;

import com.norromex.show.sdk.StickerInputView;

public class PackageClickListener implements View.OnClickListener
{
	final StickerInputView.TabAdapter adapter;
	private final StickerPackage stickerPackage;
	
	public PackageClickListener(StickerInputView.TabAdapter adapter, StickerPackage stickerPackage)
	{
		super();
		this.adapter = adapter;
		this.stickerPackage = stickerPackage;
	}
	
	@Override
	public void onClick(View v)
	{
		StickerInputView.selectTab(StickerInputView.TabAdapter.outerOf(this.adapter), this.stickerPackage.packageId);
	}
}
