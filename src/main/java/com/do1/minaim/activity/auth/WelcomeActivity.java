/*
 * Welcome screen that shows the user's name with the department in brackets and, when the go
 * button is tapped, opens the main screen on its first tab and closes itself.
 */
package com.do1.minaim.activity.auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;
import com.do1.minaim.R;
import com.do1.minaim.activity.MainActivity;
import com.do1.minaim.parent.BaseActivity;

public class WelcomeActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        aq = new AQuery(this);
        initItems();
    }

    void initItems() {
        // uservo comes from the base class; personName "A" and deptName "B" give "A(B)".
        String s = uservo.personName+"("+uservo.deptName+ ")" ;
        aq.id(R.id.name).text(s);
        aq.id(R.id.goBtn).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                // The static tab id is set before starting, so MainActivity opens on TAB1_NAME.
                MainActivity.mTabId = MainActivity.TAB1_NAME;
                // SINGLE_TOP together with CLEAR_TOP reuses an existing MainActivity in the task
                // and removes the screens above it rather than stacking another copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }
}
