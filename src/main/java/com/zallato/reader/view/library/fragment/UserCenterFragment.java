/*
 * Shows the account area: store and shelf buttons, login and register rows, and an about row, all
 * handled by one click listener. When the management switch read in the constructor is off, the
 * login title and both account rows are hidden and refreshLoginUser changes nothing. When it is
 * on, refreshLoginUser sets the rows from the User singleton. Signed out, the rows lead to login
 * and registration; signed in, they lead to profile editing and a logout confirmation, with a
 * welcome line naming the user. The rows are refreshed when the view is created and again on a
 * resume that follows a pause or stop.
 */
package com.zallato.reader.view.library.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallato.reader.R;
import com.zallato.reader.infrastructure.App;
import com.zallato.reader.model.User;
import com.zallato.reader.view.library.AboutActivity;
import com.zallato.reader.view.library.LibraryActivity;
import com.zallato.reader.view.library.LoginActivity;
import com.zallato.reader.view.library.ModifyUserActivity;
import com.zallato.reader.view.library.RegisterActivity;
import com.zallato.reader.view.library.StoreActivity;

public class UserCenterFragment extends Fragment {

	private final static String TAG = "UserCenterFragment";
	/**
	 * Static, so all instances share it; it starts true and is set false once any instance's
	 * layout contains the welcome layout, and nothing here sets it back.
	 */
	public static boolean isLargeScreen = true;
	private Context mContext;
	private Button ucStoreBtn;
	private Button ucShelfBtn;
	private TextView ucWelcomeTxt;
	private LinearLayout ucWelcomeLayout;
	private TextView ucLoginTitle;
	private TextView ucLoginTxt;
	private TextView ucRegisterTxt;
	private RelativeLayout ucLoginLayout;
	private RelativeLayout ucRegisterLayout;
	private RelativeLayout ucNotifyLayout;
	private RelativeLayout ucAboutLayout;
    /**
     * Chooses what the login and register rows do on click; only refreshLoginUser sets it.
     */
    private boolean hasLogin;
	/**
	 * Set by onPause and onStop so that onResume refreshes only when returning, not on the first
	 * resume after onViewCreated has already refreshed.
	 */
	private boolean hasPaused = false;
	private User user;
	private boolean mgmtSwitch;
	
	
	/**
	 * Passing true hides the store button and shows the shelf button;
	 * false leaves both as they are. Call this only after onViewCreated, because the buttons are
	 * null before then.
	 */
	public void isSotre(boolean store){
	
		if(store){
			ucStoreBtn.setVisibility(View.GONE);	
			ucShelfBtn.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The user singleton and the management switch are read once here, so this instance does not
	 * see a later change of the switch.
	 */
	public UserCenterFragment(){
		hasLogin = false;
		user =  User.getInstance();
		mgmtSwitch = App.getMgmtSwitch();
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.user_center, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle b) {
		mContext = view.getContext();
		ucLoginTitle = (TextView) view
				.findViewById(R.id.user_center_login_title);
		ucWelcomeLayout = (LinearLayout) view
				.findViewById(R.id.user_center_welcome_layout);
		ucLoginTxt = (TextView) view.findViewById(R.id.user_center_login_txt);
		ucWelcomeTxt = (TextView) view
				.findViewById(R.id.user_center_welcome_txt);
		ucRegisterTxt = (TextView) view
				.findViewById(R.id.user_center_register_txt);
		ucStoreBtn = (Button) view.findViewById(R.id.user_center_store_btn);
		ucShelfBtn = (Button) view.findViewById(R.id.user_center_shelf_btn);
		ucLoginLayout = (RelativeLayout) view
				.findViewById(R.id.user_center_login_layout);
		ucRegisterLayout = (RelativeLayout) view
				.findViewById(R.id.user_center_register_layout);
		ucNotifyLayout = (RelativeLayout) view
				.findViewById(R.id.user_center_notify_layout);
		ucAboutLayout = (RelativeLayout) view
				.findViewById(R.id.user_center_about_layout);
		ucStoreBtn.setOnClickListener(btnOnClickListener);
		ucShelfBtn.setOnClickListener(btnOnClickListener);
		ucLoginLayout.setOnClickListener(btnOnClickListener);
		ucRegisterLayout.setOnClickListener(btnOnClickListener);
		ucNotifyLayout.setOnClickListener(btnOnClickListener);
		ucAboutLayout.setOnClickListener(btnOnClickListener);
		
		
		// With the switch off, the account rows are hidden and refreshLoginUser leaves their texts
		// as the layout sets them.
		if(!mgmtSwitch) {
			ucLoginTitle.setVisibility(View.GONE);
			ucLoginLayout.setVisibility(View.GONE);
			ucRegisterLayout.setVisibility(View.GONE);
		}
		
		// findViewById returns null when the inflated layout has no welcome layout, which is why
		// each use of it is null-checked; its presence marks the screen as not large.
		if (ucWelcomeLayout != null) {
			isLargeScreen = false;
		}
		refreshLoginUser();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (hasPaused) {
			refreshLoginUser();
		}
		hasPaused = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		hasPaused = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		hasPaused = true;
	}
	
	
	private void refreshLoginUser() {				
		if (mgmtSwitch) {
			// Both a null and an empty account id count as signed out.
			if ((user.getAccount_id() == null) || ("".equals(user.getAccount_id()))) {
				hasLogin = false;
				if (ucWelcomeLayout != null) {
					ucWelcomeLayout.setVisibility(View.GONE);
				}
				ucLoginTxt.setText(mContext.getResources().getString(
						R.string.user_center_login));
				ucRegisterTxt.setText(mContext.getResources().getString(
						R.string.user_center_register));
				ucWelcomeTxt.setText("");
			} else {
				hasLogin = true;			
				if (ucWelcomeLayout != null) {
					ucWelcomeLayout.setVisibility(View.VISIBLE);
				}

				ucLoginTxt.setText(mContext.getResources().getString(
						R.string.user_center_modify_msg));
				ucRegisterTxt.setText(mContext.getResources().getString(
						R.string.user_center_logout));
				String welComeStr = getResources().getString(
						R.string.user_center_welcome);
				// An empty username falls back to the email; a null username is used as it is.
				String userName = "".equals(user.getUsername()) ? user
						.getEmail() : user.getUsername();
				welComeStr = String.format(welComeStr, userName);
				ucWelcomeTxt.setText(welComeStr);
			}
		}
	}

	public void logoutAlert() {
		final AlertDialog alertDialog = new AlertDialog.Builder(mContext)
				.create();
		// show comes before setContentView on the window so that the custom alert layout replaces
		// the content the dialog installs when shown.
		alertDialog.show();

		Window win = alertDialog.getWindow();
		win.setContentView(R.layout.alert_layout);

		final TextView titleTxt = (TextView) win
				.findViewById(R.id.alert_title_txt);
		final TextView contentTxt = (TextView) win
				.findViewById(R.id.alert_content_txt);
		titleTxt.setText(getResources().getString(R.string.user_center_logout));
		contentTxt.setText(getResources().getString(
				R.string.user_center_alert_logout));

		win.findViewById(R.id.alert_cancel_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.cancel();
					}
				});
		win.findViewById(R.id.alert_submmit_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						 // Clearing the user and refreshing at once switches the rows back to
						 // login and register while this fragment stays visible.
						 user.clear();
						refreshLoginUser();
						alertDialog.cancel();
					}
				});
	}

	View.OnClickListener btnOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent it = null;
			if (v.getId() == R.id.user_center_store_btn) {
				it = new Intent();
				it.setClass(getActivity(), StoreActivity.class);
				startActivity(it);
			} else if (v.getId() == R.id.user_center_shelf_btn) {
				it = new Intent();
				it.setClass(getActivity(), LibraryActivity.class);
				mContext.startActivity(it);
			} else if (v.getId() == R.id.user_center_login_layout) {
				// The same row opens the profile editor when signed in and the login screen
				// otherwise.
				if (hasLogin) {
					it = new Intent();
					it.setClass(getActivity(), ModifyUserActivity.class);
					startActivity(it);
				} else {
					it = new Intent();
					it.setClass(getActivity(), LoginActivity.class);
					startActivity(it);
				}
			} else if (v.getId() == R.id.user_center_register_layout) {
				// This row asks to log out when signed in and opens registration otherwise.
				if (hasLogin) {
					logoutAlert();
				} else {
					it = new Intent();
					it.setClass(getActivity(), RegisterActivity.class);
					startActivity(it);
				}

			} else if (v.getId() == R.id.user_center_notify_layout) {
				// notifications have no action
			} else if (v.getId() == R.id.user_center_about_layout) {
				it = new Intent();
				it.setClass(getActivity(), AboutActivity.class);
				startActivity(it);
			}
		}
	};

}
