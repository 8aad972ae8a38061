/*
 * Fills each row view with the row map's "title1" and "title2" values and wires its buy button to
 * open the messaging app with a prefilled text. That text joins the row's "type" and "money"
 * values, and toMessage addresses it to a fixed number.
 */
package com.do1.minaim.liulang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.do1.minaim.R;

import java.util.List;
import java.util.Map;

public class TancanAdapter extends CommonBaseAdapter {


	public TancanAdapter(Context context, List<Map<String, Object>> listMap,
			int itemTemplateId) {
		super(context, listMap, itemTemplateId);
	}

	@Override
	protected View creatView(final int position, View conview, ViewGroup arg2) {
		TextView title1 = (TextView) conview.findViewById(R.id.text1);
		title1.setText(listMap.get(position).get("title1").toString());
		TextView title2 = (TextView) conview.findViewById(R.id.text2);
		title2.setText(listMap.get(position).get("title2").toString());
		Button buy=(Button) conview.findViewById(R.id.buy);
		buy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener uses the final position captured for this row, so type "A" and
				// money "5" give the body "A5".
				toMessage(context, "10086", listMap.get(position).get("type").toString()+listMap.get(position).get("money").toString());
			}
		});
	
		return conview;
	}
	/**
	 * ctx must be an Activity, or the cast before startActivity throws ClassCastException.
	 */
	public static void toMessage(Context ctx, String phoneNum, String mesContent) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.putExtra("subject", "");
		intent.putExtra("sms_body", mesContent);
		intent.putExtra("address", phoneNum);
		intent.setType("vnd.android-dir/mms-sms");
		((Activity) ctx).startActivity(intent);
	}
}
