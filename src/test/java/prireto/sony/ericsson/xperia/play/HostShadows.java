package prireto.sony.ericsson.xperia.play;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The host's part of the tab screen: Robolectric's own TabHost shadows add no
 * tab views, so these let the real TabHost, TabSpec and TabActivity run, and
 * start each tab's activity as a child that the tab content embeds. As on a
 * device, an app that targets an API level before 21 may start a service by
 * an implicit intent (C2DM's REGISTER and UNREGISTER).
 */
public class HostShadows {

	/**
	 * These empty shadows replace Robolectric's TabHost ones, so the real tab code runs.
	 */
	@Implements(TabHost.class)
	public static class TabHostShadow extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}

	@Implements(TabActivity.class)
	public static class TabActivityShadow extends ShadowActivity {
	}

	@Implements(className = "android.app.ContextImpl")
	public static class ContextImplShadow extends ShadowContextImpl {
		@Override
		protected void validateServiceIntent(Intent service) {
			// Below API 21 the check is skipped, so implicit service intents pass, as on a device.
			if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21)
				super.validateServiceIntent(service);
		}
	}

	@Implements(LocalActivityManager.class)
	public static class LocalActivityManagerShadow {
		private final Map<String, ActivityController<? extends Activity>> activities = new LinkedHashMap<String, ActivityController<? extends Activity>>();

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			// One child per id. Starting an id again returns the existing child's window, as when
			// returning to a tab.
			ActivityController<? extends Activity> child = activities.get(id);
			if (child == null) {
				Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				// The child is brought up to resumed. Its window is what the tab content embeds.
				child = Robolectric.buildActivity(cls, intent).create().start().postCreate(null).resume();
				activities.put(id, child);
			}
			return child.get().getWindow();
		}

		@Implementation
		protected Activity getActivity(String id) {
			// Null for an id never started.
			return activities.containsKey(id) ? activities.get(id).get() : null;
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			// Destroys the children in start order and forgets them, so a new host starts fresh
			// ones.
			for (ActivityController<? extends Activity> child : activities.values())
				child.pause().stop().destroy();
			activities.clear();
		}
	}
}
