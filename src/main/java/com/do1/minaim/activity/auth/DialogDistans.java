/*
 * Lets the user pick one of four search radii (3000, 1000, 500 or 300 metres) from a wrap-content
 * dialog and hands the choice to the hosting activity. The constructor stores the current type
 * code, wires all four rows to one shared listener and highlights the row matching that code. A
 * tap maps the row to a distance and a type code, calls resetPersonList on the owning
 * CreateNearGroupActivity, and closes the dialog. Type codes 1 to 4 run from the widest radius to
 * the narrowest.
 */
package com.do1.minaim.activity.auth;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.do1.minaim.R;
import com.do1.minaim.activity.app.near.CreateNearGroupActivity;

public class DialogDistans extends Dialog {
    public Context mContext;
    public int mType;
    public DialogDistans(Context context, int theme, int type) {
        super(context, theme);
        mContext = context;
        mType = type;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_distans);
        ViewGroup.LayoutParams params = getWindow().getAttributes();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes((WindowManager.LayoutParams) params);
        // initItems has to run after setContentView, since findViewById only searches the layout
        // that has already been inflated.
        initItems();
    }

    void initItems() {
        findViewById(R.id.layout3000).setOnClickListener(click);
        findViewById(R.id.layout1000).setOnClickListener(click);
        findViewById(R.id.layout500).setOnClickListener(click);
        findViewById(R.id.layout300).setOnClickListener(click);
        // Any mType outside 1 to 4 leaves every row unhighlighted. For example, type 3 gives
        // layout500 the checked background and recolours the tv500 label.
        if (mType == 1) {
            findViewById(R.id.layout3000).setBackgroundResource(R.drawable.near_checked);
            ((TextView) findViewById(R.id.tv3000)).setText(Html.fromHtml("<font color=#F15F00>附近3000米</font>"));
        } else if (mType == 2) {
            findViewById(R.id.layout1000).setBackgroundResource(R.drawable.near_checked);
            ((TextView) findViewById(R.id.tv1000)).setText(Html.fromHtml("<font color=#F15F00>附近1000米</font>"));
        } else if (mType == 3) {
            findViewById(R.id.layout500).setBackgroundResource(R.drawable.near_checked);
            ((TextView) findViewById(R.id.tv500)).setText(Html.fromHtml("<font color=#F15F00>附近500米</font>"));
        } else if (mType == 4) {
            findViewById(R.id.layout300).setBackgroundResource(R.drawable.near_checked);
            ((TextView) findViewById(R.id.tv300)).setText(Html.fromHtml("<font color=#F15F00>附近300米</font>"));
        }
    }

    /**
     * Field initialisers run before the rest of the constructor body, so click is already set when
     * initItems attaches it.
     */
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The defaults 0 and 1 matter only for a view that is not one of the four rows,
            // because each row overwrites both values. For example, tapping layout500 yields
            // distans 500 and type 3.
            int distans = 0, type = 1;
            if (v.getId() == R.id.layout3000) {
                distans = 3000;type = 1;
            } else if (v.getId() == R.id.layout1000) {
                distans = 1000;type = 2;
            } else if (v.getId() == R.id.layout500) {
                distans = 500;type = 3;
            } else if (v.getId() == R.id.layout300) {
                distans = 300;type = 4;
            }
            ((CreateNearGroupActivity) mContext).resetPersonList(distans, type);
            dismiss();
        }
    };
}
