package unnamed;

import android.view.KeyEvent;

import com.norromex.show.core.UI.EmEmojisView;
import com.norromex.show.sdk.StickerInputView;

/**
 * 表情面板输入到编辑框
 */
public class EmojiInputListener implements EmEmojisView.EmojiInputListener
{
	final StickerInputView view;
	
	public EmojiInputListener(StickerInputView view)
	{
		super();
		this.view = view;
	}
	
	@Override
	public void onEmojiSelected(String key)
	{
		if (this.view.editText == null)
			return;
		int start = Math.max(this.view.editText.getSelectionStart(), 0);
		int end = Math.max(this.view.editText.getSelectionEnd(), 0);
		this.view.editText.getText().replace(Math.min(start, end), Math.max(start, end), key);
	}
	
	@Override
	public void onBackspace()
	{
		if (this.view.editText == null)
			return;
		this.view.editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		this.view.editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
	}
}
