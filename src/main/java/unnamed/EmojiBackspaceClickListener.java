package unnamed;

import android.view.View;

import com.norromex.show.core.UI.EmEmojisView;

public class EmojiBackspaceClickListener implements View.OnClickListener
{
	final EmEmojisView.EmojiGridAdapter adapter;
	
	public EmojiBackspaceClickListener(EmEmojisView.EmojiGridAdapter adapter)
	{
		super();
		this.adapter = adapter;
	}
	
	@Override
	public void onClick(View v)
	{
		this.adapter.listener.onBackspace();
	}
}
