package com.garnero.charles.packagecheck;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * Test-side shadows that let the real TabHost, TabSpec, ActivityGroup and TabActivity run in
 * place of Robolectric's fakes, and a stand-in for LocalActivityManager.startActivity, which
 * Robolectric cannot run: it builds the intent's activity and hands its window to the tab.
 */
public class TabShadows {
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	/**
	 * Builds on RealActivityGroup because TabActivity is itself an ActivityGroup.
	 */
	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	@Implements(LocalActivityManager.class)
	public static class StartingLocalActivityManager {
		/**
		 * Keyed by tab id. Starting the same id again replaces the earlier activity here.
		 */
		private final Map<String, Activity> activities = new HashMap<String, Activity>();

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			// The intent must name an explicit component. Without one, getComponent() is null and
			// this line throws.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			// setup() runs the activity through create, start, resume and visible, so its window
			// and decor view exist when returned.
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			activities.put(id, activity);
			return activity.getWindow();
		}

		@Implementation
		protected Activity getActivity(String id) {
			// Null for an id that was never started.
			return activities.get(id);
		}
	}
}
