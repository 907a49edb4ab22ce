package com.welvador.im4s.fulitong;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Adapts the host, not the app: Robolectric's own TabHost, TabActivity and ActivityGroup fakes
 * never start tab children, so these empty shadows give the real Android code back.
 */
public class HostShadows {
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/**
	 * The extends chain follows Android's own TabActivity, ActivityGroup and Activity chain, so
	 * the ParentActivity overrides also apply to tab hosts.
	 */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ParentActivity {
	}

	/** Activities started by a LocalActivityManager are no sandbox SDK activities. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false, minSdk = 34)
	public static class NoSdkSandboxActivities {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Always false, so child intents are started as ordinary activities.
			return false;
		}
	}

	/**
	 * getParent() also answers for children that a LocalActivityManager attached, and a child's
	 * finish() reaches its parent, as in Android.
	 */
	@Implements(Activity.class)
	public static class ParentActivity extends ShadowActivity {
		@Implementation
		@Override
		protected Activity getParent() {
			Activity parent = super.getParent();
			// Robolectric's answer comes first; otherwise the field a LocalActivityManager sets
			// when it attaches a child is used.
			return parent != null ? parent : (Activity) ReflectionHelpers.getField(realActivity, "mParent");
		}

		@Implementation
		@Override
		protected void finish() {
			// The child finishes first, then the parent is told, as Android does.
			super.finish();
			Activity parent = ReflectionHelpers.getField(realActivity, "mParent");
			if (parent != null)
				parent.finishFromChild(realActivity);
		}
	}
}
