package com.garnero.charles.packagecheck;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * The stack of the app's open activities.
 */
public class ActivityManager {
	/**
	 * Static, so it is shared by every caller and keeps its entries for the life of the process
	 * until they are popped or cleared.
	 */
	private static Stack<Activity> activityStack = new Stack<Activity>();

	/**
	 * Adds the activity once: pushing an activity that is already held leaves one entry.
	 */
	public static void push(Activity activity) {
		// contains() uses equals(), which for activities is identity, so only the same instance
		// counts as already held.
		if (!activityStack.contains(activity)) {
			activityStack.push(activity);
		}
	}

	/**
	 * Removes the top entry; does nothing on an empty stack.
	 */
	public static void pop() {
		if (!activityStack.isEmpty()) {
			activityStack.pop();
		}
	}

	/**
	 * Finishes every held activity and leaves the stack empty. The entries are taken off first,
	 * since an activity's finish() may call pop().
	 */
	public static void popall() {
		List<Activity> activities = new ArrayList<Activity>(activityStack);
		activityStack.clear();
		for (Activity activity : activities) {
			activity.finish();
		}
	}
}
