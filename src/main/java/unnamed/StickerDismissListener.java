package unnamed;

import android.view.View;
import android.widget.PopupWindow;

import com.norromex.show.sdk.StickerInputView;

public class StickerDismissListener implements PopupWindow.OnDismissListener
{
	final StickerInputView view;
	
	public StickerDismissListener(StickerInputView view)
	{
		super();
		this.view = view;
	}
	
	@Override
	public void onDismiss()
	{
		if (this.view.stickerButton != null)
			this.view.stickerButton.setChecked(false);
		this.view.panel.setVisibility(View.GONE);
	}
}
