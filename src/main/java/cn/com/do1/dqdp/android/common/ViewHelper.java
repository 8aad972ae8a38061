/*
 * Reads and writes the value of an Android view, picking the branch from the kind that
 * ClassTypeUtil.getType reports for it. Text views give their text and image views their drawable.
 * Radio buttons, radio groups and check boxes are mapped through the activity's getBindValue,
 * keyed by view id. The int-id overloads first look the view up with the activity's findViewById
 * and then delegate.
 */
package cn.com.do1.dqdp.android.common;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.do1.dqdp.android.component.IDqdpComponent;
import cn.com.do1.dqdp.android.control.BaseActivity;

public class ViewHelper {

	/**
	 * When the reported kind matches none of the cases, the result stays null. A framework
	 * component answers through its own getValue.
	 */
	public static Object getValue(View view, BaseActivity activity) {
		Object object = null;
		switch (ClassTypeUtil.getType(view)) {
		case IDqdpComponent:
			object = ((IDqdpComponent) view).getValue();
			break;

		case TextView:
			object = ((TextView) view).getText().toString();
			break;
		case EditText:
			object = ((TextView) view).getText().toString();
			break;
		case ImageView:
			object = ((ImageView) view).getDrawable();
			break;
		case RadioButton:
			object = getRadioValue(((RadioButton) view), activity);
			break;
		case RadioGroup:
			object = getRadioGroupValue((RadioGroup) view, activity);
			break;
		case CheckBox:
			object = getCheckBoxValue((CheckBox) view, activity);
			break;
		}
		return object;
	}

	/**
	 * 获得RadioGroup的值
	 * 
	 * @param group
	 * @return
	 */
	private static Object getRadioGroupValue(RadioGroup group,
			BaseActivity activity) {
		// The checked button's id is passed to getBindValue, so the group's value is whatever is
		// bound to that button. RadioGroup reports -1 when nothing is checked.
		int id = group.getCheckedRadioButtonId();
		return activity.getBindValue(id);
	}

	/**
	 * 获得RadioButton的值
	 * 
	 * @param button
	 * @return
	 */
	private static Object getRadioValue(RadioButton button,
			BaseActivity activity) {
		return activity.getBindValue(button.getId());
	}

	/**
	 * 获得CheckBox的值
	 * 
	 * @param button
	 * @return
	 */
	private static Object getCheckBoxValue(CheckBox button,
			BaseActivity activity) {
		return activity.getBindValue(button.getId());
	}

	public static void setValue(View view, Object value, BaseActivity activity) {
		switch (ClassTypeUtil.getType(view)) {
		case IDqdpComponent:
			IDqdpComponent cpt = ((IDqdpComponent) view);
			// Character values longer than a positive showLength are cut to that length and get
			// six dots appended. For example, with showLength 5, "abcdefgh" becomes "abcde......".
			// A showLength of zero or less disables the cut.
			int showLength = cpt.getDqdpAttrs().getShowLength();
			if (value != null && value instanceof CharSequence
					&& showLength > 0
					&& ((CharSequence) value).length() > showLength) {
				value = value.toString().substring(0, showLength) + "......";
			}
			// With showHTML set on a TextView-based component, the possibly cut text is rendered
			// as HTML and the component's setValue is bypassed. In both branches null becomes an
			// empty string.
			if (cpt.getDqdpAttrs().isShowHTML() && view instanceof TextView) {
				((TextView) view).setText(Html.fromHtml(value == null ? "" : value.toString()));
			} else {
				cpt.setValue(value == null ? "" : value.toString());
			}
			break;
		case TextView:
			((TextView) view).setText(value == null ? "" : value.toString());
			break;
		case EditText:
			((EditText) view).setText(value == null ? "" : value.toString());
			break;
		case ImageView:
			((ImageView) view).setImageDrawable((Drawable) value);
			break;
		case RadioButton:
			setRadioValue(view, value, activity);
			break;
		case RadioGroup:
			RadioGroup rg = (RadioGroup) view;
			// Each direct RadioButton child is checked when the value equals its bound value and
			// unchecked otherwise. Other children are skipped.
			for (int i = 0; i < rg.getChildCount(); i++) {
				View tempView = rg.getChildAt(i);
				if (tempView instanceof RadioButton) {
					setRadioValue(tempView, value, activity);
				}
			}
			break;
		case CheckBox:
			// The box is checked only when the value equals the one bound to its id, and null
			// always unchecks it.
			if (value != null && value.equals(getCheckBoxValue((CheckBox) view, activity))) {
				((CheckBox) view).setChecked(true);
			} else {
				((CheckBox) view).setChecked(false);
			}
			break;
		}
	}

	private static void setRadioValue(View view, Object value,
			BaseActivity activity) {
		// equals is called on the given value, so a String "1" does not match a bound Integer 1
		// and the button is unchecked.
		if (value != null && value.equals(getRadioValue((RadioButton) view, activity))) {
			((RadioButton) view).setChecked(true);
		} else {
			((RadioButton) view).setChecked(false);
		}
	}

	public static String getStringValue(int id, BaseActivity activity) {
		return getStringValue(activity.findViewById(id), activity);
	}

	private static String getStringValue(View view, BaseActivity activity) {
		// String.valueOf turns a null result into the text "null" rather than returning null.
		return String.valueOf(getValue(view, activity));
	}

	public static Object getValue(int id, BaseActivity activity) {
		return getValue(activity.findViewById(id), activity);
	}

	public static void setValue(int id, Object value, BaseActivity activity) {
		setValue(activity.findViewById(id), value, activity);
	}
}
