/*
 * Replaces the tab host's activity manager with a map from tab id to activity. A tab switch calls
 * startActivity, which reuses the activity stored under that id or builds and stores a new one,
 * and records it as current for getCurrentActivity. The host's lifecycle and state calls do
 * nothing.
 */
package v3.h2g;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

/**
 * Test-side shadows that let the real TabHost, TabSpec and TabActivity run under Robolectric, and
 * a LocalActivityManager that builds a tab's activity as the phone would.
 */
public class TabShadows {

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	@Implements(LocalActivityManager.class)
	public static class TabActivityManager {
		/**
		 * An entry is added on the first start of an id and never removed, so a later start with
		 * that id gets the first activity even with another intent.
		 */
		private final Map<String, Activity> activities = new HashMap<String, Activity>();
		private Activity current;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			current = activities.get(id);
			if (current == null) {
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class);
				// Runs create, start, postCreate and resume, so the tab's view is ready when its
				// window is returned.
				current = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume().get();
				activities.put(id, current);
			}
			return current.getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current;
		}

		@Implementation
		protected Activity getActivity(String id) {
			return activities.get(id);
		}

		/**
		 * Tab activities are not told of the host's lifecycle and stay resumed as built.
		 */
		@Implementation
		protected void dispatchCreate(Bundle state) {
		}

		@Implementation
		protected void dispatchResume() {
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
		}

		@Implementation
		protected void dispatchStop() {
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
		}

		/**
		 * Null, so no tab state is saved with the host.
		 */
		@Implementation
		protected Bundle saveInstanceState() {
			return null;
		}
	}
}
