package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.norromex.show.sdk.StickerEditText;

public class StickerTextWatcher implements TextWatcher
{
	final StickerEditText editText;
	
	public StickerTextWatcher(StickerEditText editText)
	{
		super();
		this.editText = editText;
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}
	
	@Override
	public void afterTextChanged(Editable s)
	{
		StickerEditText.refreshEmojis(this.editText, true);
	}
}
