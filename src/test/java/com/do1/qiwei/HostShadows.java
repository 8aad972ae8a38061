package com.do1.qiwei;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part for tabs (robolectric.properties names these shadows): Robolectric's own shadows of TabActivity,
 * TabHost and ActivityGroup replace the framework's tab code with a record of the tabs, so no tab activity ever
 * starts. These shadows leave the framework's own code in place (its LocalActivityManager starts each tab's
 * activity through ActivityThread.startActivityNow); only the SDK-sandbox check on that path, which calls a package
 * manager method Robolectric lacks, answers "not a sandbox activity" as it does on a phone for an app's own activity.
 */
public final class HostShadows {
	private HostShadows() {
	}

	@Implements(ActivityGroup.class)
	public static class ActivityGroupShadow extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class TabActivityShadow extends ActivityGroupShadow {
	}

	@Implements(TabHost.class)
	public static class TabHostShadow extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}

	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class SdkSandboxActivityAuthorityShadow {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
