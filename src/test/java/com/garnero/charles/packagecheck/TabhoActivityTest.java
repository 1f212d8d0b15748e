/*
 * Robolectric tests that start TabhoActivity from the package's launch intent and check its three
 * tabs, the tab choice kept in the static segmentPosition, the back-key exit dialog, the
 * ActivityManager stack and the connectivity check. The TabShadows classes let the real TabHost
 * run and actually start each tab's content activity, which
 * getLocalActivityManager().getActivity(id) then returns for checking. segmentPosition and the
 * ActivityManager stack are static and outlive a single test, so launch() resets both before every
 * test.
 */
package com.garnero.charles.packagecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TabShadows.RealTabHost.class, TabShadows.RealTabSpec.class,
		TabShadows.RealActivityGroup.class, TabShadows.RealTabActivity.class,
		TabShadows.StartingLocalActivityManager.class})
public class TabhoActivityTest {
	// Controller and activity from the launch done in launch(), fresh for each test.
	private ActivityController<TabhoActivity> controller;
	private TabhoActivity activity;

	/** A Dialog whose show() fails, as it does when the window cannot take it. */
	@Implements(Dialog.class)
	public static class FailingDialog {
		@Implementation
		protected void show() {
			throw new IllegalStateException("no window");
		}
	}

	// popall also finishes any activity an earlier test left on the stack, so each test starts
	// from an empty stack and tab 0.
	@Before
	public void launch() {
		TabhoActivity.segmentPosition = 0;
		ActivityManager.popall();
		controller = launchFromLauncher();
		activity = controller.get();
	}

	// Resolves the launch intent from the manifest as the launcher would, checks that it targets
	// TabhoActivity, and runs the full lifecycle up to resume through setup().
	private ActivityController<TabhoActivity> launchFromLauncher() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.garnero.charles.packagecheck");
		assertEquals(TabhoActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(TabhoActivity.class, intent).setup();
	}

	// Checks one selected tab three ways: current in the TabHost, recorded in segmentPosition, and
	// the only tab whose bglayout uses tabcolorselect. For example, with tab 1 the loop expects
	// tabcolor, tabcolorselect, tabcolor.
	private void assertSelected(int tab) {
		assertEquals(tab, activity.getTabHost().getCurrentTab());
		assertEquals(tab, TabhoActivity.segmentPosition);
		TabWidget tabs = activity.getTabWidget();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			int color = i == tab ? R.color.tabcolorselect : R.color.tabcolor;
			// The cast expects a plain colour background, and any other drawable fails with
			// ClassCastException.
			ColorDrawable background = (ColorDrawable) tabs.getChildTabViewAt(i)
					.findViewById(R.id.bglayout).getBackground();
			assertEquals("tab " + i, activity.getColor(color), background.getColor());
		}
	}

	// Checks that the tab with this id started the given class from an intent that carries
	// FLAG_ACTIVITY_CLEAR_TOP, and that this activity's window is the view the TabHost shows.
	private void assertContent(String id, Class<? extends Activity> type) {
		Activity content = activity.getLocalActivityManager().getActivity(id);
		assertSame(type, content.getClass());
		assertEquals(type.getName(), content.getIntent().getComponent().getClassName());
		// Masks out every other flag, so extra flags on the intent do not fail the check.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP,
				content.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertSame(content.getWindow().getDecorView(), activity.getTabHost().getCurrentView());
	}

	@Test
	public void launchShowsThreeTabsWithTheFirstSelected() {
		TabWidget tabs = activity.getTabWidget();
		// TabHost looks up its widget by the framework id tabs, so the widget must carry that id.
		assertSame(activity.findViewById(android.R.id.tabs), tabs);
		assertEquals(3, tabs.getTabCount());
		String[] labels = {"查询", "查询记录", "个人中心"};
		int[] icons = {R.drawable.home_artive, R.drawable.search, R.drawable.follow_active};
		for (int i = 0; i < 3; i++) {
			TextView text = (TextView) tabs.getChildTabViewAt(i).findViewById(R.id.text);
			assertEquals(labels[i], text.getText().toString());
			ImageView icon = (ImageView) tabs.getChildTabViewAt(i).findViewById(R.id.icon);
			// Robolectric records the resource id each drawable was made from, so icons are
			// compared by id rather than by pixels.
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		assertSelected(0);
		assertContent("tid1", MainActivity.class);
	}

	@Test
	public void switchingTabsShowsAndRecordsThatTab() {
		activity.setCurrentTab(1);
		assertSelected(1);
		assertContent("tid2", CheckPackageHisActivity.class);

		// Goes through the tab view's click handler instead of setCurrentTab, so both ways of
		// switching are covered.
		activity.getTabWidget().getChildTabViewAt(2).performClick();
		assertSelected(2);
		assertContent("tid3", SettingActivity.class);
	}

	@Test
	public void resumeOpensTheRecordedTab() {
		// segmentPosition is changed while the activity is paused, so the check after resume shows
		// that resuming selects the recorded tab.
		controller.pause();
		TabhoActivity.segmentPosition = 2;
		controller.resume();
		assertSelected(2);
		assertContent("tid3", SettingActivity.class);
	}

	@Test
	public void backKeyAsksBeforeQuittingAndOtherKeysDoNot() {
		// A key other than back must return false and open no dialog.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("是否退出软件？", shadowOf(dialog).getMessage().toString());
		assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("取消", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The dialog closes through a message posted to the main looper, so idle() runs it before
		// the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		// Cancel only closes the dialog and the activity keeps running.
		assertFalse(activity.isFinishing());
	}

	@Test
	@Config(shadows = FailingDialog.class)
	public void backKeyFinishesTheTrackedActivitiesWhenTheDialogCannotShow() {
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// Back still counts as handled when show() throws, and the activity ends up finishing.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void finishTakesTheActivityOffTheStack() {
		// Created without being pushed, so after popall the stack holds below and then the newly
		// launched activity.
		Activity below = Robolectric.buildActivity(MainActivity.class).create().get();
		ActivityManager.popall();
		ActivityManager.push(below);
		// The launch puts tabho above below, and finish() is expected to take it off again.
		TabhoActivity tabho = launchFromLauncher().get();
		tabho.finish();
		assertTrue(tabho.isFinishing());
		// Only below is left: one pop empties the stack, and popall finishes nothing.
		ActivityManager.pop();
		ActivityManager.popall();
		// below was already off the stack, so popall had nothing to finish.
		assertFalse(below.isFinishing());
		// pop on the empty stack does nothing.
		ActivityManager.pop();
	}

	@Test
	public void activityManagerHoldsEachActivityOnceAndPopallFinishesThemAll() {
		// Trace: the stack is [activity]; two pushes of other give [activity, other]; the pop
		// leaves [activity]; popall finishes only that one.
		Activity other = Robolectric.buildActivity(MainActivity.class).create().get();
		ActivityManager.push(other);
		ActivityManager.push(other);
		ActivityManager.pop();
		ActivityManager.popall();
		assertTrue(activity.isFinishing());
		assertFalse(other.isFinishing());

		// popall runs TabhoActivity.finish(), which pops, while other is still to be finished.
		ActivityManager.push(activity);
		ActivityManager.push(other);
		// popall copies and clears the stack before finishing, so the pop inside activity's
		// finish() cannot drop other before it is finished.
		ActivityManager.popall();
		assertTrue(other.isFinishing());
	}

	@Test
	public void connectivityFollowsTheNetworks() {
		// The shadow lets the test set the state of each network type that the activity's check
		// reads.
		ShadowConnectivityManager connectivity = shadowOf(
				activity.getSystemService(ConnectivityManager.class));
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED));
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
				network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED));
		// Wifi down with mobile connected is enough for true.
		assertTrue(activity.isConnectingToInternet());

		connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
				network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED));
		// With both networks down the result is false.
		assertFalse(activity.isConnectingToInternet());

		// With no default network, ConnectivityManager gives no network list.
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
				network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED));
		// Mobile is connected again here, so the false result comes only from the inactive default
		// network.
		connectivity.setDefaultNetworkActive(false);
		assertFalse(activity.isConnectingToInternet());
	}

	// The detailed state is taken from state by name, e.g. CONNECTED gives
	// DetailedState.CONNECTED, with subtype 0 and available set to true.
	private static NetworkInfo network(int type, NetworkInfo.State state) {
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()), type,
				0, true, state);
	}
}
