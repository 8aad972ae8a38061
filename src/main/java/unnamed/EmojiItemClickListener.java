package unnamed;

import android.view.View;

import com.norromex.show.core.EmojiInfo;
import com.norromex.show.core.UI.EmEmojisView;

public class EmojiItemClickListener implements View.OnClickListener
{
	final EmEmojisView.EmojiGridAdapter adapter;
	private final EmojiInfo emoji;
	
	public EmojiItemClickListener(EmEmojisView.EmojiGridAdapter adapter, EmojiInfo emoji)
	{
		super();
		this.adapter = adapter;
		this.emoji = emoji;
	}
	
	@Override
	public void onClick(View v)
	{
		this.adapter.listener.onEmojiSelected(this.emoji.emojiName);
	}
}
