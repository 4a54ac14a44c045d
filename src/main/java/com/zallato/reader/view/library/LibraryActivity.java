/*
 * Library home screen built on a TabHost with a local shelf tab, a personal center tab and, only
 * when App.getMgmtSwitch() is on, an unlocal tab between them. Switching to the local or unlocal
 * tab asks that tab's fragment to refresh. After a stop the screen returns to the first tab on
 * resume, and two back presses within three seconds end the process.
 */
package com.zallato.reader.view.library;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.zallato.reader.R;
import com.zallato.reader.infrastructure.App;
import com.zallato.reader.view.library.fragment.LibraryShelfFragment;
import com.zallato.reader.view.library.fragment.LibraryUnlocalFragment;

/**
 * Library activity, hosting the local shelf, unlocal shelf and personal center tabs.
 */
public class LibraryActivity extends BaseActivity {
	private TabHost tabhost;

	/**
	 * Back presses counted in the current three-second window; a timer thread sets it back to 0.
	 */
	private int pressBackCount;

	/**
	 * Set in onStop and cleared in onResume, so only a return from the stopped state resets the
	 * tab.
	 */
	private boolean hasStoped = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        setContentView(R.layout.library);
		tabhost = (TabHost) findViewById(R.id.library_tabhost);
		// setup() must come before addTab when the TabHost is looked up by ID rather than used in
		// a TabActivity.
		tabhost.setup();
		tabhost.addTab(tabhost
				.newTabSpec("tab1")
				.setIndicator(
						getTabButtonLayout(getResources().getString(
								R.string.local), R.drawable.shelf_button_bg))
				.setContent(R.id.library_view1));


        // the unlocal tab is only shown when the management switch is on
            if(App.getMgmtSwitch()){
                tabhost.addTab(tabhost
                        .newTabSpec("tab2")
                        .setIndicator(
                                getTabButtonLayout(getResources().getString(
                                        R.string.unlocal), R.drawable.unlocal_button_bg))
                        .setContent(R.id.library_view2));
            }
        // Its tag stays tab4 whether or not tab2 exists, so index 1 is either the unlocal or the
        // personal center tab; match on tags, not indexes.
        tabhost.addTab(
				tabhost.newTabSpec("tab4")
						.setIndicator(
								getTabButtonLayout(getResources().getString(
										R.string.personal_center),
										R.drawable.personal_center_bg))
						.setContent(R.id.library_view4));
		tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

					@Override
					public void onTabChanged(String tabId) {
						if ("tab1".equals(tabId)) {

						    // Looks the fragment up by ID in the activity's fragment manager and
						    // expects it to be in the layout; the personal center tab gets no
						    // refresh.
						    LibraryShelfFragment shelfFragement = (LibraryShelfFragment)(getFragmentManager().findFragmentById(R.id.
	                                library_shelf_fragment));
							shelfFragement.refreshView();
						} else if ("tab2".equals(tabId)) {
							LibraryUnlocalFragment shelfFragement = (LibraryUnlocalFragment) (getFragmentManager()
									.findFragmentById(R.id.library_unlocal_fragment));
							shelfFragement.refreshView();
						}
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (hasStoped) {
			hasStoped = false;
			showLocalShelf();
		}

	}

	/**
	 * Inflated without a parent because the TabHost attaches the indicator view itself.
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
		// Example: the first press makes the count 1, shows the toast and starts a thread that
		// sets it back to 0 after 3000 ms; a second press before then makes it 2 and exits.
		pressBackCount++;
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				SystemClock.sleep(3000L);
				pressBackCount = 0;
			}

		});
		if (pressBackCount < 2) {
			Toast.makeText(this, R.string.double_press_exit_app,
					Toast.LENGTH_SHORT).show();
			thread.start();
		} else {

			if (thread.isAlive()) {
				thread.stop();
			}
			finish();
			// System.exit ends the whole process, not just this activity.
			System.exit(0);
		}
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}

	@Override
	protected void onStop() {
		super.onStop();
		hasStoped = true;
	}

	public void showLocalShelf() {
		if (tabhost != null) {
			// Index 0 is always the local shelf, since that tab is added first.
			tabhost.setCurrentTab(0);
		}
	}
}
