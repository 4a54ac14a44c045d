/*
 * Shows a login form, checks the entered account and password, and sends them to ContentService on
 * a background thread. The click listener routes each control: the clear buttons empty their
 * fields, the login button runs validateForm and then loginUser, and the forgot link opens
 * ForgotPasswordActivity. validateForm stores the trimmed username and the raw password in fields
 * that the worker thread reads later, so it must run before loginUser. The worker keeps the reply
 * in response and posts a message to mHandler. The handler re-enables the form and, on error code
 * "0", copies the returned account into the shared User singleton and closes.
 */
package com.zallato.reader.view.library;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallato.reader.R;
import com.zallato.reader.infrastructure.DeviceInfo;
import com.zallato.reader.infrastructure.HandlerCommand;
import com.zallato.reader.infrastructure.service.ContentService;
import com.zallato.reader.infrastructure.service.ServiceException;
import com.zallato.reader.infrastructure.service.responses.LoginServiceResponse;
import com.zallato.reader.model.User;
import com.zallato.reader.util.StringUtil;
import com.zallato.reader.util.ToastView;
import com.zallato.reader.view.library.fragment.UserCenterFragment;

public class LoginActivity extends BaseActivity{
	private Button loginBackBtn;
	private EditText loginUsernameTxt;
	private Button loginUsernameBtn;
	private EditText loginPasswordTxt;
	private Button loginPasswordBtn;
	private Button loginBtn;
	private ProgressBar progressBar;
	private TextView loginForgotTxt;
	
	private String username;
	private String password;
	
	/**
	 * Static handle to the most recently created instance; onCreate assigns it, and nothing in
	 * this class clears it.
	 */
	public static LoginActivity instance = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The app theme is applied only when UserCenterFragment reports a small screen. It must be
		// set before super.onCreate and setContentView so the inflated views pick it up.
		if(!UserCenterFragment.isLargeScreen){
		    setTheme(R.style.AppTheme);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		instance = this;
		initView();
	}
	/**
	 * 初始化view
	 */
	private void initView(){
		loginBackBtn = (Button) this.findViewById(R.id.login_back_btn);
		loginUsernameTxt = (EditText) this.findViewById(R.id.login_username_txt);
		loginUsernameBtn = (Button) this.findViewById(R.id.login_username_btn);
		loginPasswordTxt = (EditText) this.findViewById(R.id.login_password_txt);
		loginPasswordBtn = (Button) this.findViewById(R.id.login_password_btn);
		loginBtn = (Button) this.findViewById(R.id.login_btn);
		loginForgotTxt = (TextView) this.findViewById(R.id.login_forgot_txt);
		progressBar = (ProgressBar) this.findViewById(R.id.login_progress_bar);
		
		
		loginBackBtn.setOnClickListener(btnOnClickListener);
		loginUsernameBtn.setOnClickListener(btnOnClickListener);
		loginPasswordBtn.setOnClickListener(btnOnClickListener);
		loginBtn.setOnClickListener(btnOnClickListener);
		loginBackBtn.setOnClickListener(btnOnClickListener);
		loginBackBtn.setOnClickListener(btnOnClickListener);
		loginForgotTxt.setOnClickListener(btnOnClickListener);
		
		// The progress bar starts hidden and is shown only while a login request is running.
		progressBar.setVisibility(View.GONE);
	}
	/**
	 * 按钮点击绑定事件
	 */
	View.OnClickListener btnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.login_back_btn){
				LoginActivity.this.finish();
			}else if(v.getId() == R.id.login_username_btn){
				loginUsernameTxt.setText("");
			}else if(v.getId() == R.id.login_password_btn){
				loginPasswordTxt.setText("");
			}else if(v.getId() == R.id.login_btn){
				if(!validateForm()){
					return;
				}else{
					// The button is disabled before the thread starts, so a second tap cannot
					// launch a parallel request. mHandler re-enables it for every message it
					// receives.
					loginBtn.setEnabled(false);
					progressBar.setVisibility(View.VISIBLE);
					loginUser();
				}
				
			}else if(v.getId() == R.id.login_forgot_txt){
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), ForgotPasswordActivity.class);
				startActivity(intent);
			}
		}
	};
	
	/***
	 * 登陆表单验证
	 */
	private boolean validateForm(){
		// The username is trimmed but the password is read as typed, so leading or trailing spaces
		// stay part of the password that is sent.
		username = loginUsernameTxt.getText().toString().trim();
		password = loginPasswordTxt.getText().toString();
		
		if("".equals(username) && !StringUtil.validEmail(username)){
			this.showToast(this.getResources().getString(R.string.regex_account));
			return false;
		}else if("".equals(password)){
			this.showToast(this.getResources().getString(R.string.regex_null_password));
			return false;
		}
		return true;
	}
	
	/**
	 * 登录
	 */
	private LoginServiceResponse response;
	private void loginUser(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// This runs off the UI thread. The reply is kept in the response field and is
					// read only by mHandler after the REQUEST_SUCCESS message, which is sent after
					// this assignment.
					response = ContentService.login(DeviceInfo.getDeviceId(), username, password);
					// 21: 请求已返回结果
					Message msg = mHandler.obtainMessage(HandlerCommand.REQUEST_SUCCESS);
					mHandler.sendMessage(msg);
				} catch (ServiceException e) {
					e.printStackTrace();
					// -3: 服务异常
					Message msg = mHandler.obtainMessage(HandlerCommand.SERVER_CONNECT_EXCEPTION);
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}
	/**
	 * 处理登陆返回结果
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			loginBtn.setEnabled(true);
			progressBar.setVisibility(View.GONE);
			switch (msg.what) {
			case HandlerCommand.SERVER_CONNECT_EXCEPTION:
				showToast(getResources().getString(R.string.server_exception_text));
				break;
			case HandlerCommand.REQUEST_SUCCESS:
				String errorCode = response.getErrorCode();
				// Only "0" counts as success. "2007" and "3002" show specific messages, and any
				// other code leaves the form open with no message.
				if("0".equals(errorCode)){
					// The account's id, name, email and level are copied field by field into the
					// shared User singleton. ModifyUserActivity later reads the id, name and email
					// from it.
					User user = User.getInstance();
					User account = response.getAccount();
					user.setAccount_id(account.getAccount_id());
					user.setUsername(account.getUsername());
					user.setEmail(account.getEmail());
					user.setLevel(account.getLevel());
			        showToast(getResources().getString(R.string.login_success));
			        LoginActivity.this.finish();
				}else if("2007".equals(errorCode)){
					showToast(getResources().getString(R.string.login_invalid));
				}else if("3002".equals(errorCode)){
					showToast(getResources().getString(R.string.server_request_error));
				}
				break;
			default:
				break;
			}
		};
	};
	/**
	 * 显示消息
	 * @param msg
	 */
	private void showToast(String msg){
		ToastView.show(this, msg);
	}
}
