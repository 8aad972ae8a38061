/*
 * A toggle button that handles its own clicks by opening or closing an attached StickerInputView
 * popup.
 */
package com.norromex.show.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ToggleButton;

public class StickerButton extends ToggleButton implements View.OnClickListener {
	
	Context context;
	StickerInputView inputView;

	public StickerButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}
	
	private void initialize(Context context) {
		this.context = context;
		this.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// setStickerInputView must be called before the first click, because inputView starts out
		// null. If the popup is already shown without the soft keyboard, the click dismisses it;
		// otherwise it opens it.
		if (!inputView.isPopupWithoutSKB())
			inputView.popup();
		else
			inputView.dismissWithoutSKB();
	}
	
	public void setStickerInputView(StickerInputView inputView) {
		this.inputView = inputView;
	}

}
