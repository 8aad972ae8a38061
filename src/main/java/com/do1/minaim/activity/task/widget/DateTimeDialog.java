/*
 * A title-less dialog sized to wrap its content, with a settable title and a date view that opens
 * a date picker preset to the moment the dialog was built.
 */
package com.do1.minaim.activity.task.widget;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.TextView;

import com.do1.minaim.R;

import java.util.Calendar;

public class DateTimeDialog extends Dialog{
	
	
	
	public DateTimeDialog(Context ctx) {
		super(ctx);
		mContext = ctx;
		// requestWindowFeature has to come before setContentView, because Android rejects feature
		// requests once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.dialog_date_time);
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// onClick and c already hold values here: Java runs field initializers after super(ctx)
		// and before the rest of this constructor body.
		this.findViewById(R.id.sure).setOnClickListener(onClick);
		this.findViewById(R.id.date).setOnClickListener(onClick);
		this.getWindow().setAttributes(lp);
		
	}
	
	
	
	/**设置标题**/
	public void setTitle(String title){
		TextView titleview=(TextView) this.findViewById(R.id.title);
		titleview.setText(title);
	}
	
	
	public android.view.View.OnClickListener onClick = new android.view.View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.date:
				// The picker opens on c's year, month and day; Calendar.MONTH is zero-based, which
				// is what DatePickerDialog expects.
				new DatePickerDialog(mContext,new DatePickerDialog.OnDateSetListener() {
					
					@Override
					public void onDateSet(DatePicker picker, int year, int monthOfYear, int dayOfMonth) {
						
					}
				}, c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH)).show();
				break;
			case R.id.timer:
				break;

			case R.id.sure:
				break;
			}
		}
	};
	public Context mContext;
	
	/**
	 * Captured once at construction, so the picker's preset date stays the creation time however
	 * long the dialog lives.
	 */
	public Calendar c = Calendar.getInstance();
}
