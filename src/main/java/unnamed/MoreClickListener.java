package unnamed;

import android.view.View;

import com.norromex.show.sdk.StickerInputView;

public class MoreClickListener implements View.OnClickListener
{
	final StickerInputView.TabAdapter adapter;
	
	public MoreClickListener(StickerInputView.TabAdapter adapter)
	{
		super();
		this.adapter = adapter;
	}
	
	@Override
	public void onClick(View v)
	{
		StickerInputView.selectTab(StickerInputView.TabAdapter.outerOf(this.adapter), "TAG_MORE");
	}
}
