/*
 * Date-entry text field that opens a DatePickerDialog when clicked and writes the picked date back
 * as text in formate, which defaults to yyyy-MM-dd. setActivity must be called before clicks work,
 * because it both stores the dialog's host and installs the click listener.
 */
package cn.com.do1.dqdp.android.component;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import cn.com.do1.common.util.DateUtil;

public class DateText extends DqdpEditText {
    private String formate="yyyy-MM-dd";
    private Activity activity;
    /**
     * Keeps a reference to this view so the anonymous date listener can set its text.
     */
    private EditText instance=this;


    public DateText(Context context) {
        super(context);
    }

    public DateText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DateText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFormate(String formate) {
        this.formate = formate;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setOnClickListener();
            }
        });
    }

    public void setOnClickListener(){
        // Today's date, formatted as yyyy-M-d, is split to seed the picker. The picker takes a
        // zero-based month, hence the minus one: a month part of "3" opens at month index 2.
        String[] date = DateUtil.formatCurrent("yyyy-M-d").split("-");
        DatePickerDialog dd = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                // The picked zero-based month is shifted back up by one, parsed as yyyy-M-d, then
                // reformatted with the current formate.
                instance.setText(DateUtil.format(DateUtil.parse(String.format("%s-%s-%s", year, monthOfYear + 1, dayOfMonth), "yyyy-M-d"), formate));
            }
        }, Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]));
        dd.show();
    }

    @Override
    public String getValue() {
        return this.getText().toString();
    }

    @Override
    public String[] getValues() {
        return new String[0];
    }

    @Override
    public void setValue(String value) {
        this.setText(value);
    }

    @Override
    public void addValue(String value) {
        this.setText(value);
    }
}
