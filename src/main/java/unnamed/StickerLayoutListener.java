package unnamed;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.norromex.show.sdk.StickerInputView;

/**
 * 根据根视图可见区域判断软键盘是否弹出及其高度
 */
public class StickerLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
	final StickerInputView view;
	
	public StickerLayoutListener(StickerInputView view)
	{
		super();
		this.view = view;
	}
	
	@Override
	public void onGlobalLayout()
	{
		Rect r = new Rect();
		this.view.rootView.getWindowVisibleDisplayFrame(r);
		int diff = this.view.rootView.getRootView().getHeight() - r.height();
		if (diff > 100 * StickerInputView.getDensity(this.view))
		{
			StickerInputView.setKeyboardHeight(this.view, diff);
			StickerInputView.resizePanel(this.view, diff);
			StickerInputView.setFullScreen(this.view, true);
			if (this.view.popupWindow.isShowing())
			{
				this.view.panel.setVisibility(View.GONE);
				this.view.popupWindow.update(this.view.popupWindow.getWidth(), diff);
			}
		}
		else
		{
			StickerInputView.setFullScreen(this.view, false);
		}
	}
}
