/*
 * Passes emoji-grid backspace and selection events on to the view's input listener, but only when
 * one is set.
 */
package unnamed;

import com.norromex.show.core.UI.EmEmojisView;

public class EmojiCallbackAdapter
		implements EmEmojisView.EmojiGridListener
{
	public EmojiCallbackAdapter(EmEmojisView view)
	{
		this.view = view;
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
	public void onEmojiSelected(String key)
	{
		try
		{
			if (key.startsWith("0x"))
			{
				// A key of "0x" plus hex digits is parsed as a code point (for example "0x41"
				// gives 65), encoded to bytes and decoded as UTF-32. If any step throws, the key
				// is passed on unchanged.
				byte[] bytes = CodePointEncoder.encode(Integer.parseInt(key.substring(2), 16));
				key = new String(bytes, "UTF-32");
			}
		}
		catch (Exception exception) { }

		if (EmEmojisView.getInputListener(this.view) != null)
		{
			EmEmojisView.getInputListener(this.view).onEmojiSelected(key);
		}
	}

	final EmEmojisView view;
}
