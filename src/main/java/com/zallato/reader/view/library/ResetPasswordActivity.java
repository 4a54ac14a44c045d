/*
 * Lets a user reset their password by naming their account either by nickname or by email, then
 * entering a code and a new password twice. One click listener routes every button: the two radio
 * buttons switch the identifier mode through setNinknameEnable/setEmailEnable, which set
 * radioIndex, and the small buttons clear their fields. Submit runs validateForm, which copies the
 * trimmed inputs into the unit, authCode and password fields, then resetPasswordRequest, which
 * reads those fields on a background thread. The worker stores the service result in response and
 * posts a message to mHandler. On the UI thread, mHandler then shows either the success panel or
 * an error toast.
 */
package com.zallato.reader.view.library;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallato.reader.R;
import com.zallato.reader.infrastructure.DeviceInfo;
import com.zallato.reader.infrastructure.HandlerCommand;
import com.zallato.reader.infrastructure.service.ContentService;
import com.zallato.reader.infrastructure.service.ServiceException;
import com.zallato.reader.infrastructure.service.responses.ResetPasswordServiceResponse;
import com.zallato.reader.model.User;
import com.zallato.reader.util.StringUtil;
import com.zallato.reader.util.ToastView;
import com.zallato.reader.view.library.fragment.UserCenterFragment;

public class ResetPasswordActivity extends BaseActivity {
	private Button resetBackBtn;
	private Button resetNinknameRadio, resetEmailRadio, resetNinknameBtn,
			resetEmailBtn, resetCodeBtn, resetNewPwdBtn, resetRepeatBtn,
			resetSubmitBtn;
	private EditText resetNinknameTxt, resetEmailTxt, resetCodeTxt,
			resetNewPwdTxt, resetRepeatTxt;
	private Button resetMsgBackBtn, resetMsgCloseBtn;
	private TextView resetMsgTxt;

	private LinearLayout resetLayout, resetMsgLayout;
	private ProgressBar progressBar;
	private int radioIndex = 0;
	private String unit, authCode, password, rePassword;
	private ResetPasswordServiceResponse response;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The app theme is applied only on non-large screens, and it must be set before
		// super.onCreate and setContentView so the inflated views use it.
		if (!UserCenterFragment.isLargeScreen) {
			setTheme(R.style.AppTheme);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_password);
		initView();
	}

	private void initView() {
		resetLayout = (LinearLayout) findViewById(R.id.reset_pwd_layout);
		resetBackBtn = (Button) findViewById(R.id.reset_pwd_back_btn);
		resetNinknameRadio = (Button) findViewById(R.id.reset_pwd_ninkname_radio);
		resetNinknameTxt = (EditText) findViewById(R.id.reset_pwd_ninkname_txt);
		resetNinknameBtn = (Button) findViewById(R.id.reset_pwd_ninkname_btn);
		resetEmailRadio = (Button) findViewById(R.id.reset_pwd_email_radio);
		resetEmailTxt = (EditText) findViewById(R.id.reset_pwd_email_txt);
		resetEmailBtn = (Button) findViewById(R.id.reset_pwd_email_btn);
		resetCodeTxt = (EditText) findViewById(R.id.reset_pwd_input_code_txt);
		resetCodeBtn = (Button) findViewById(R.id.reset_pwd_input_code_btn);
		resetNewPwdTxt = (EditText) findViewById(R.id.reset_pwd_new_txt);
		resetNewPwdBtn = (Button) findViewById(R.id.reset_pwd_new_btn);
		resetRepeatTxt = (EditText) findViewById(R.id.reset_pwd_repeat_txt);
		resetRepeatBtn = (Button) findViewById(R.id.reset_pwd_repeat_btn);
		resetSubmitBtn = (Button) findViewById(R.id.reset_pwd_submit_btn);
		progressBar = (ProgressBar) findViewById(R.id.reset_progress_bar);
		// The spinner stays hidden until a request is started and is hidden again by mHandler.
		progressBar.setVisibility(View.GONE);

		resetMsgLayout = (LinearLayout) findViewById(R.id.reset_pwd_msg_layout);
		resetMsgBackBtn = (Button) findViewById(R.id.reset_pwd_msg_back_btn);
		resetMsgTxt = (TextView) findViewById(R.id.reset_pwd_msg_txt);
		resetMsgCloseBtn = (Button) findViewById(R.id.reset_pwd_msg_close_btn);

		resetNinknameRadio.setOnClickListener(btnOnClickListener);
		resetEmailRadio.setOnClickListener(btnOnClickListener);
		resetBackBtn.setOnClickListener(btnOnClickListener);
		resetNinknameBtn.setOnClickListener(btnOnClickListener);
		resetEmailBtn.setOnClickListener(btnOnClickListener);
		resetCodeBtn.setOnClickListener(btnOnClickListener);
		resetNewPwdBtn.setOnClickListener(btnOnClickListener);
		resetRepeatBtn.setOnClickListener(btnOnClickListener);
		resetSubmitBtn.setOnClickListener(btnOnClickListener);

		resetMsgBackBtn.setOnClickListener(btnOnClickListener);
		resetMsgCloseBtn.setOnClickListener(btnOnClickListener);
		// The screen opens in nickname mode, so radioIndex starts as 0 and the email field is
		// disabled.
		this.setNinknameEnable();
	}

	OnClickListener btnOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			resetNinknameRadio.setOnClickListener(btnOnClickListener);
			resetEmailRadio.setOnClickListener(btnOnClickListener);
			resetBackBtn.setOnClickListener(btnOnClickListener);
			resetNinknameBtn.setOnClickListener(btnOnClickListener);
			resetEmailBtn.setOnClickListener(btnOnClickListener);
			resetCodeBtn.setOnClickListener(btnOnClickListener);
			resetNewPwdBtn.setOnClickListener(btnOnClickListener);
			resetRepeatBtn.setOnClickListener(btnOnClickListener);
			resetSubmitBtn.setOnClickListener(btnOnClickListener);

			resetMsgBackBtn.setOnClickListener(btnOnClickListener);
			resetMsgCloseBtn.setOnClickListener(btnOnClickListener);

			// Each branch is chosen by the clicked view's id, and ids that match no branch do
			// nothing.
			if (v.getId() == R.id.reset_pwd_back_btn) {
				ResetPasswordActivity.this.finish();
			} else if (v.getId() == R.id.reset_pwd_ninkname_radio) {
				setNinknameEnable();
			} else if (v.getId() == R.id.reset_pwd_ninkname_btn) {
				resetNinknameTxt.setText("");
			} else if (v.getId() == R.id.reset_pwd_email_radio) {
				setEmailEnable();
			} else if (v.getId() == R.id.reset_pwd_email_btn) {
				resetEmailTxt.setText("");
			} else if (v.getId() == R.id.reset_pwd_input_code_btn) {
				resetCodeTxt.setText("");
			} else if (v.getId() == R.id.reset_pwd_new_btn) {
				resetNewPwdTxt.setText("");
			} else if (v.getId() == R.id.reset_pwd_repeat_btn) {
				resetRepeatTxt.setText("");
			} else if (v.getId() == R.id.reset_pwd_submit_btn) {
				if (ResetPasswordActivity.this.validateForm()) {
					ResetPasswordActivity.this.resetPasswordRequest();
				}
			} else if (v.getId() == R.id.reset_pwd_msg_back_btn) {
				// Going back from the message panel shows the form again with its field contents
				// kept.
				resetLayout.setVisibility(View.VISIBLE);
				resetMsgLayout.setVisibility(View.GONE);
			} else if (v.getId() == R.id.reset_pwd_msg_close_btn) {
				// Closing after a reset ends both this screen and the LoginActivity held in its
				// static instance field, which must be set when this runs.
				LoginActivity.instance.finish();
				ResetPasswordActivity.this.finish();
			}
		}
	};

	/**
	 * The two modes are exclusive: choosing nickname disables and clears the email field, so only
	 * one identifier is ever read.
	 */
	private void setNinknameEnable() {
		radioIndex = 0;
		resetEmailRadio.setSelected(false);
		resetEmailTxt.setEnabled(false);
		resetNinknameRadio.setSelected(true);
		resetNinknameTxt.setEnabled(true);
		resetEmailTxt.setText("");
	}

	private void setEmailEnable() {
		radioIndex = 1;
		resetNinknameRadio.setSelected(false);
		resetNinknameTxt.setEnabled(false);
		resetEmailRadio.setSelected(true);
		resetEmailTxt.setEnabled(true);
		resetNinknameTxt.setText("");
	}

	/**
	 * Returns true only when every check passes. It stops at the first failure and shows that
	 * check's toast. As a side effect it sets unit, authCode, password and rePassword, which
	 * resetPasswordRequest reads afterwards, so it must run first.
	 */
	private boolean validateForm() {
		boolean result = false;
		if (radioIndex == 0) {// 使用昵称重置密码
			unit = resetNinknameTxt.getText().toString().trim();
			if ("".equals(unit) || unit == null) {
				showToast(getResources().getString(
						R.string.regex_ninkname_not_null));
				return result;
			}
		} else if (radioIndex == 1) {// 使用邮箱重置密码
			unit = resetEmailTxt.getText().toString().trim();
			if (!StringUtil.validEmail(unit)) {
				showToast(getResources().getString(R.string.regex_email));
				return result;
			}
		}
		// The code and password checks run in both modes, after the identifier check has passed.
		authCode = resetCodeTxt.getText().toString().trim();
		password = resetNewPwdTxt.getText().toString().trim();
		rePassword = resetRepeatTxt.getText().toString().trim();
		// The checks run in order: a code of at least six characters, then the password rule, then
		// the match. For example, "12345" has length 5, which is below 6, so only the reset_code
		// toast is shown and false is returned.
		if (authCode.length() < 6) {
			showToast(getResources().getString(R.string.reset_code));
		} else if (!StringUtil.validPassword(password)) {
			showToast(getResources().getString(R.string.regex_password));
		} else if (!password.equals(rePassword)) {
			showToast(getResources().getString(
					R.string.regex_not_equal_password));
		} else {
			result = true;

		}
		return result;
	}

	/**
	 * The service call runs off the UI thread. Its result reaches the UI only through the response
	 * field and the message code sent to mHandler.
	 */
	private void resetPasswordRequest() {
		progressBar.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// radioIndex is sent as the string "0" or "1", telling the service whether
					// unit holds a nickname or an email.
					response = ContentService.resetPassword(
							DeviceInfo.getDeviceId(), unit, radioIndex + "",
							password, authCode);

					Message msg = mHandler.obtainMessage(HandlerCommand.REQUEST_SUCCESS);
					mHandler.sendMessage(msg);
				} catch (ServiceException e) {
					e.printStackTrace();
					Message msg = mHandler.obtainMessage(HandlerCommand.SERVER_CONNECT_EXCEPTION);
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * The handler is created while the activity is built on the main thread, so handleMessage runs
	 * there and may touch views.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The spinner is hidden for every message, whether it reports success or failure.
			progressBar.setVisibility(View.GONE);
			switch (msg.what) {
			case HandlerCommand.REQUEST_SUCCESS: {
				// response was assigned by the worker thread before it sent REQUEST_SUCCESS.
				String errorCode = response.getErrorCode();
				if ("0".equals(errorCode)) {
					resetLayout.setVisibility(View.GONE);
					resetMsgLayout.setVisibility(View.VISIBLE);
					resetMsgTxt.setText(getResources().getString(
							R.string.reset_success));
					
					
					// The returned account's id, username and email are copied into the shared
					// User instance.
					User account = response.getAccount();
					User user = User.getInstance();
					user.setAccount_id(account.getAccount_id());
					user.setUsername(account.getUsername());
					user.setEmail(account.getEmail());
					
				} else if ("2034".equals(errorCode)) {// 用户不存在
					showToast(getResources().getString(
							R.string.reset_not_found));

				} else if ("2035".equals(errorCode)) {// 验证码错误
					showToast(getResources().getString(
							R.string.reset_auth_code_invalid));

				} else if ("3002".equals(errorCode)) {
					showToast(getResources().getString(
							R.string.server_request_error));
				}
				// Any error code not listed above shows nothing, and the spinner has already been
				// hidden.
				break;
			}
			case HandlerCommand.SERVER_CONNECT_EXCEPTION:
				showToast(getResources().getString(R.string.server_exception_text));
				break;
			}
		}
	};

	private void showToast(String msg) {
		ToastView.show(this, msg);
	}

}
