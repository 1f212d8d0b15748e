/*
 * Builds a three-tab bottom-navigation screen, and each tab hosts its own activity. onCreate sets
 * the window options, pushes the instance onto ActivityManager and calls initUI. initUI creates
 * the tab specs, gives each a custom indicator through initTabChildView, then attaches the content
 * intents and adds the tabs. The selected index lives in the static segmentPosition: onTabChanged
 * writes it and onResume reapplies it. The Back key opens an exit confirmation instead of closing
 * the screen.
 */
package com.garnero.charles.packagecheck;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

public class TabhoActivity extends TabActivity
		implements
			TabHost.OnTabChangeListener {
	public static int DIALOG_LOCATION = 100;
	public static int DIALOG_QUIT = 101;
	/**
	 * Static, so it is shared by every instance of this activity and starts at 0.
	 */
	public static int segmentPosition;
	TabHost tabHost;
	TabWidget tabWidget;
	ImageView imageView;
	/**
	 * The icon for tab i sits at index i and pairs with names[i]; only indexes 0 to 2 are read.
	 */
	private Integer[] myMenuRes = new Integer[]{R.drawable.home_artive,
			R.drawable.search, R.drawable.follow_active, null, null};
	TabHost.TabSpec indexTabSpec;
	TabHost.TabSpec historyTabSpec;
	TabHost.TabSpec shoppingTabSpec;
	TabHost.TabSpec settingTabSpec;
	TabHost.TabSpec cheapskateCardTabSpec;
	String[] names = new String[]{"查询", "查询记录", "个人中心", null, null};
	private boolean loginChecked = false;
	boolean first = true;

	@Override
	public void finish() {
		super.finish();
		// Pairs with the ActivityManager.push calls in onCreate and onResume.
		ActivityManager.pop();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		ActivityManager.push(this);
		setContentView(R.layout.tab_bottom_main);
		initUI();
	}

	/**
	 * Returns true as soon as any network from getAllNetworkInfo is CONNECTED, and false if the
	 * service or the list is null or none is connected.
	 */
	public boolean isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Must run after initUI has created the three specs, because it sets their indicators; each
	 * tab inflates its own copy of the layout, since one view cannot belong to two parents.
	 */
	private void initTabChildView() {

		LayoutInflater inflater = LayoutInflater.from(this);

		View childView = inflater
				.inflate(R.layout.tab_child_view_main, null);
		ImageView view = childView.findViewById(R.id.icon);
		view.setImageResource(myMenuRes[0]);
		TextView textView = childView.findViewById(R.id.text);
		textView.setText(names[0]);
		indexTabSpec.setIndicator(childView);

		childView = inflater.inflate(R.layout.tab_child_view_main,
				null);
		view = childView.findViewById(R.id.icon);
		view.setImageResource(myMenuRes[1]);
		textView = childView.findViewById(R.id.text);
		textView.setText(names[1]);
		historyTabSpec.setIndicator(childView);

		childView = inflater.inflate(R.layout.tab_child_view_main,
				null);
		view = childView.findViewById(R.id.icon);
		view.setImageResource(myMenuRes[2]);
		textView = childView.findViewById(R.id.text);
		textView.setText(names[2]);
		settingTabSpec.setIndicator(childView);

	}

	private void initUI() {
		tabHost = getTabHost();
		tabWidget = getTabWidget();
		// Set before the tabs are added, so every later switch recolors the indicators through
		// onTabChanged.
		tabHost.setOnTabChangedListener(this);

		indexTabSpec = tabHost.newTabSpec("tid1");
		historyTabSpec = tabHost.newTabSpec("tid2");
		settingTabSpec = tabHost.newTabSpec("tid3");

		initTabChildView();

		indexTabSpec.setContent(new Intent(this, MainActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

		historyTabSpec.setContent(new Intent(this, CheckPackageHisActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

		settingTabSpec
				.setContent(new Intent(this, SettingActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

		tabHost.addTab(indexTabSpec);
		tabHost.addTab(historyTabSpec);
		tabHost.addTab(settingTabSpec);
		tabHost.setCurrentTab(0);
		tabHost.setBackgroundColor(Color.TRANSPARENT);

	}


	/**
	 * TabHost ignores an index below 0 or at least the tab count, so only 0 to 2 have an effect
	 * here.
	 */
	public void setCurrentTab(int position) {
		tabHost.setCurrentTab(position);
	}

	Handler handler = new Handler();

	@Override
	protected void onResume() {
		super.onResume();
		ActivityManager.push(this);

		if (first == true) {
			first = false;
		}
		// Restores the tab last selected in any instance; for example, a segmentPosition of 2
		// shows the SettingActivity tab.
		tabHost.setCurrentTab(segmentPosition);

	}

	@Override
	public void onTabChanged(String tabId) {
		segmentPosition = tabHost.getCurrentTab();
		// Example: with tab 1 current, children 0 and 2 get tabcolor and child 1 gets
		// tabcolorselect; a child with no R.id.text view is left unchanged.
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			TextView tv = tabWidget.getChildAt(i).findViewById(
					R.id.text);
			RelativeLayout bglayout = tabWidget.getChildAt(i)
					.findViewById(R.id.bglayout);
			if (tv != null) {
				if (tabHost.getCurrentTab() != i) {
					bglayout.setBackgroundResource(R.color.tabcolor);
				} else {
					bglayout.setBackgroundResource(R.color.tabcolorselect);
				}
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dialog();
			// Returning true consumes Back, so the default finish never runs and the dialog
			// decides.
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	// 是否退出程序
	private void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否退出软件？");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 点击“确认”后的操作
						ActivityManager.popall();
						// Ends the whole process right after ActivityManager.popall, so nothing
						// after this line runs.
						System.exit(0);
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 点击“取消”后的操作,这里不设置没有任何操作
					}
				});

		try {
			builder.create().show();
		} catch (Exception e) {
			e.printStackTrace();
			// If the dialog cannot be shown, popall still runs, but the process is not exited.
			ActivityManager.popall();
		}

	}

}
