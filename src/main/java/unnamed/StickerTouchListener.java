package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.norromex.show.sdk.StickerInputView;

/**
 * 点编辑框时收起贴纸弹窗，让软键盘弹出
 */
public class StickerTouchListener implements View.OnTouchListener
{
	final StickerInputView view;
	
	public StickerTouchListener(StickerInputView view)
	{
		super();
		this.view = view;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN && this.view.isPopupWithoutSKB())
		{
			this.view.dismissWithoutSKB();
		}
		return false;
	}
}
