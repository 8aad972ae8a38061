package unnamed;

import android.view.View;

import com.norromex.show.sdk.StickerInputView;

public class TabClickListener implements View.OnClickListener
{
	final StickerInputView.TabAdapter adapter;
	
	public TabClickListener(StickerInputView.TabAdapter adapter)
	{
		super();
		this.adapter = adapter;
	}
	
	@Override
	public void onClick(View v)
	{
		StickerInputView.selectTab(StickerInputView.TabAdapter.outerOf(this.adapter), "TAG_EMOJI");
	}
}
