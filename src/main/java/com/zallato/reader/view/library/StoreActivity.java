/*
 * Presents a store screen as a TabHost with four tabs: home, top chart, search and personal
 * center. Each tab's indicator is built by getTabButtonLayout and shows its own content view.
 * Switching tabs or tapping the bottom bar runs closeCategory, which asks the home and top-chart
 * fragments to close their category panels. Selecting the fourth tab calls isSotre(true) on the
 * user center fragment. Pressing back starts LibraryActivity.
 */
package com.zallato.reader.view.library;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import com.zallato.reader.R;
import com.zallato.reader.view.library.fragment.UserCenterFragment;

public class StoreActivity extends BaseActivity {
	/**
	 * These tag strings identify the tabs, and TAB_4 is compared in the tab-change listener.
	 */
	private static final String TAB_1 = "tab1";
	private static final String TAB_2 = "tab2";
	private static final String TAB_3 = "tab3";
	private static final String TAB_4 = "tab4";

	private TabHost tabhost;

	private RelativeLayout bottomLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The soft keyboard is hidden on entry, and the window pans instead of resizing when the
		// keyboard appears.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		setContentView(R.layout.store);

		tabhost = (TabHost) findViewById(R.id.store_tabhost);
		bottomLayout = (RelativeLayout) findViewById(R.id.store_bottom_bar);
		// setup() must run before addTab when the TabHost is found by id instead of being owned by
		// a TabActivity.
		tabhost.setup();

		tabhost.addTab(tabhost
				.newTabSpec(TAB_1)
				.setIndicator(
						getTabButtonLayout(
								getResources().getString(R.string.home),
								R.drawable.store_book_bg))
				.setContent(R.id.store_view1));

		tabhost.addTab(tabhost
				.newTabSpec(TAB_2)
				.setIndicator(
						getTabButtonLayout(
								getResources().getString(R.string.top_chart),
								R.drawable.store_top_chart_bg))
				.setContent(R.id.store_view2));

		tabhost.addTab(tabhost
				.newTabSpec(TAB_3)
				.setIndicator(
						getTabButtonLayout(
								getResources().getString(R.string.search),
								R.drawable.store_search_bg))
				.setContent(R.id.store_view3));

		tabhost.addTab(tabhost
				.newTabSpec(TAB_4)
				.setIndicator(
						getTabButtonLayout(
								getResources().getString(
										R.string.personal_center),
								R.drawable.personal_center_bg))
				.setContent(R.id.store_view4));

		tabhost.setOnTabChangedListener(new OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				closeCategory();
				if (TAB_4.equals(tabId)) {
					// The cast and call assume the user center fragment exists in the layout.
					UserCenterFragment fragment = (UserCenterFragment) getFragmentManager()
							.findFragmentById(R.id.user_center_fragment);
					fragment.isSotre(true);
				}
			}
		});
		bottomLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeCategory();
			}
		});
	}

	/**
	 * Inflates the shared tab layout with no parent, sets the icon as the image's background and
	 * sets the label text.
	 */
	public View getTabButtonLayout(String text, int img) {
		RelativeLayout btnLayout = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.tab_button_layout, null);
		ImageView imgView = (ImageView) btnLayout
				.findViewById(R.id.tab_button_img);
		imgView.setBackgroundResource(img);
		TextView textView = (TextView) btnLayout
				.findViewById(R.id.tab_button_text);
		textView.setText(text);
		return btnLayout;
	}

	@Override
	public void onBackPressed() {
		// super is not called, so back starts LibraryActivity instead of finishing this screen.
		Intent intent = new Intent();
		intent.setClass(this, LibraryActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After the base teardown, the tab views and the drawing cache are released.
		tabhost.removeAllViews();
		tabhost.destroyDrawingCache();
		this.finish();
		System.gc();
	}

	private void closeCategory() {
		StoreHomeTabView homeTab = (StoreHomeTabView) getFragmentManager()
				.findFragmentById(R.id.store_home_fragment);
		// Both fragments are null-checked, so a missing fragment is skipped instead of failing.
		if (homeTab != null) {
			homeTab.closeCategory();
		}
		StoreTopChartTabView topTab = (StoreTopChartTabView) getFragmentManager()
				.findFragmentById(R.id.store_top_fragment);
		if (topTab != null) {
			topTab.closeCategory();
		}
	}
}
