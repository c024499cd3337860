/*
 * LocalActivities is the one shadow with state: a map of tab id to activity controller, the
 * current id, and whether the owning group is resumed. startActivity builds a child on first use
 * and switches tabs. The group's lifecycle reaches the children through the dispatch methods:
 * dispatchResume, dispatchPause and dispatchStop act only on the current child, and
 * dispatchDestroy acts on every child. The other four shadows declare no methods of their own.
 */
package com.allenex.mainclient.host;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

/**
 * The host's part for tab screens. Robolectric's ActivityThread can't launch embedded activities,
 * and its own TabHost, TabSpec, TabActivity and ActivityGroup shadows never start a tab's activity; these
 * shadows give those classes back their real code and run the children of a TabActivity
 * through Robolectric's activity controllers, with the lifecycle that LocalActivityManager gives
 * them (the current child follows its group, the others are paused).
 */
public class TabHostShadows {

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
 * Extends RealActivityGroup just as TabActivity extends ActivityGroup.
 */
@Implements(TabActivity.class)
public static class RealTabActivity extends RealActivityGroup {
}

@Implements(LocalActivityManager.class)
public static class LocalActivities {
	/**
	 * LinkedHashMap keeps the order in which tabs were first opened, and dispatchDestroy destroys
	 * the children in that order.
	 */
	private final Map<String, ActivityController<? extends Activity>> children = new LinkedHashMap<>();
	/**
	 * Null before the first startActivity and again after dispatchDestroy.
	 */
	private String current;
	/**
	 * True between dispatchResume and dispatchPause; a child is resumed or paused only while this
	 * is true.
	 */
	private boolean resumed;

	@Implementation
	@SuppressWarnings("unchecked")
	protected Window startActivity(String id, Intent intent) {
		ActivityController<? extends Activity> child = children.get(id);
		// Leaving another tab while the group is resumed pauses the old child first. For example,
		// with "home" current and resumed, startActivity("local") pauses home, then creates and
		// resumes local.
		if (current != null && !current.equals(id) && resumed) {
			children.get(current).pause();
		}
		if (child == null) {
			try {
				// The intent must name an explicit component, because its class is loaded by name.
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
				// A new child only goes through create, start and postCreate; resuming it is left
				// to the step below or to dispatchResume.
				child = Robolectric.buildActivity(cls, intent).create().start().postCreate(null);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			children.put(id, child);
		}
		// Starting the id that is already current neither pauses nor resumes that child again.
		boolean switched = !id.equals(current);
		current = id;
		if (resumed && switched) {
			child.resume();
		}
		return child.get().getWindow();
	}

	/**
	 * Empty because children are built lazily in startActivity and the saved state is ignored.
	 */
	@Implementation
	protected void dispatchCreate(Bundle state) {
	}

	@Implementation
	protected void dispatchResume() {
		resumed = true;
		if (current != null) {
			children.get(current).resume();
		}
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		// The resumed check stops a second dispatchPause from pausing the child twice.
		if (resumed && current != null) {
			children.get(current).pause();
		}
		resumed = false;
	}

	@Implementation
	protected void dispatchStop() {
		// Only the current child is stopped; the other children stay paused.
		if (current != null) {
			children.get(current).stop();
		}
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		// Destroys every child, including paused ones that were never stopped, and clearing lets a
		// later startActivity build new ones.
		for (ActivityController<? extends Activity> child : children.values()) {
			child.destroy();
		}
		children.clear();
		current = null;
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return current == null ? null : children.get(current).get();
	}

	@Implementation
	protected String getCurrentId() {
		return current;
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> child = children.get(id);
		return child == null ? null : child.get();
	}

	@Implementation
	protected Bundle saveInstanceState() {
		// Returns no state, which matches dispatchCreate ignoring whatever it is given.
		return null;
	}
}
}
