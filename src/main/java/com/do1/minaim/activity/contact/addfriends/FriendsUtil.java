/*
 * Holds one lazily created shared helper that picks the friend-detail activity name from a global
 * setting.
 */
package com.do1.minaim.activity.contact.addfriends;

import com.do1.minaim.apptool.ActivityNames;
import com.do1.minaim.apptool.Constants;

public class FriendsUtil {

    public static FriendsUtil friendUtil = null;

    public static FriendsUtil getInstance() {
        if (friendUtil == null) {
            friendUtil = new FriendsUtil();
        }
        return friendUtil;
    }

    public String getDetailActivity(){
        // A type of 0 selects the school contact page; anything else selects the friends page.
        return Constants.FRIEND_DETAIL_TYPE == 0?ActivityNames.ContactSchoolDetailActivity:ActivityNames.FriendsDetailActivity;
    }

}
