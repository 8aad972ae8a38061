package unnamed;

import com.norromex.show.core.UI.EmEmojisView;

public class EmojiCallbackAdapter
		implements EmEmojisView.EmojiGridListener
{
	public EmojiCallbackAdapter(EmEmojisView emojisview)
	{
		this.view = emojisview;
	}

	@Override
	public void onBackspace()
	{
		if (EmEmojisView.getInputListener(this.view) != null)
		{
			EmEmojisView.getInputListener(this.view).onBackspace();
		}
	}

	@Override
	public void onEmojiSelected(String s)
	{
		try
		{
			if (s.startsWith("0x"))
			{
				byte abyte0[] = CodePointEncoder.encode(Integer.parseInt(s.substring(2), 16));
				s = new String(abyte0, "UTF-32");
			}
		}
		catch (Exception exception) { }

		if (EmEmojisView.getInputListener(this.view) != null)
		{
			EmEmojisView.getInputListener(this.view).onEmojiSelected(s);
		}
	}

	final EmEmojisView view;
}
