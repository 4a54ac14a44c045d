/*
 * Shows a registration form, validates the email and password locally, and creates the account
 * through ContentService on a background thread. The click listener clears single fields or
 * submits. Submitting runs validateForm, which stores the field values in instance fields, and
 * then registerUser, which reads those fields from the worker thread. The worker keeps the reply
 * in response and posts a message to mHandler. On error code "0" the handler fills the shared User
 * singleton from the returned account id and the locally entered name and email, then closes the
 * screen.
 */
package com.zallato.reader.view.library;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.zallato.reader.R;
import com.zallato.reader.infrastructure.DeviceInfo;
import com.zallato.reader.infrastructure.HandlerCommand;
import com.zallato.reader.infrastructure.service.ContentService;
import com.zallato.reader.infrastructure.service.ServiceException;
import com.zallato.reader.infrastructure.service.responses.RegisterServiceResponse;
import com.zallato.reader.model.User;
import com.zallato.reader.util.StringUtil;
import com.zallato.reader.util.ToastView;
import com.zallato.reader.view.library.fragment.UserCenterFragment;

public class RegisterActivity extends BaseActivity{
	private Button regBackBtn;
	private EditText regUserNameTxt;
	private Button regUserNameBtn;
	private EditText regPasswordTxt;
	private Button regPasswordBtn;
	private EditText regRepasswordTxt;
	private Button regRepasswordBtn;
	private EditText regEmailTxt;
	private Button regEmailBtn;
	private Button regRegisterBtn;
	private ProgressBar progressBar;
	
	private String username;
	private String password;
	private String rePassword;
	private String email;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is chosen before super.onCreate and setContentView so the layout inflates with
		// it. It is applied only on screens that UserCenterFragment does not mark as large.
		if(!UserCenterFragment.isLargeScreen){
		    setTheme(R.style.AppTheme);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		initView();
	}
	/**
	 * 初始化view
	 */
	private void initView(){
		regBackBtn = (Button) this.findViewById(R.id.register_back_btn);
		regUserNameTxt = (EditText) this.findViewById(R.id.register_username_txt);
		regUserNameBtn = (Button) this.findViewById(R.id.register_username_btn);
		regPasswordTxt = (EditText) this.findViewById(R.id.register_password_txt);
		regPasswordBtn = (Button) this.findViewById(R.id.register_password_btn);
		regRepasswordTxt = (EditText) this.findViewById(R.id.register_repassword_txt);
		regRepasswordBtn = (Button) this.findViewById(R.id.register_repassword_btn);
		regEmailTxt = (EditText) this.findViewById(R.id.register_email_txt);
		regEmailBtn = (Button) this.findViewById(R.id.register_email_btn);
		regRegisterBtn = (Button) this.findViewById(R.id.register_btn);
		progressBar = (ProgressBar) findViewById(R.id.register_progress_bar);
		
		
		regBackBtn.setOnClickListener(btnOnClickListener);
		regUserNameBtn.setOnClickListener(btnOnClickListener);
		regPasswordBtn.setOnClickListener(btnOnClickListener);
		regRepasswordBtn.setOnClickListener(btnOnClickListener);
		regEmailBtn.setOnClickListener(btnOnClickListener);
		regRegisterBtn.setOnClickListener(btnOnClickListener);
	}
	/**
	 * 按钮点击绑定事件
	 */
	View.OnClickListener btnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.register_back_btn){
				RegisterActivity.this.finish();
			}else if(v.getId() == R.id.register_username_btn){
				regUserNameTxt.setText("");
			}else if(v.getId() == R.id.register_password_btn){
				regPasswordTxt.setText("");
			}else if(v.getId() == R.id.register_repassword_btn){
				regRepasswordTxt.setText("");
			}else if(v.getId() == R.id.register_email_btn){
				regEmailTxt.setText("");
			}else if(v.getId() == R.id.register_btn){
				if(!validateForm()){
					return;
				}else{
					registerUser();
				}
			}
		}
	};
	private RegisterServiceResponse response;
	private void registerUser(){
		// The button stays disabled while the request runs, which blocks duplicate registrations
		// from repeated taps. mHandler re-enables it on every reply.
		regRegisterBtn.setEnabled(false);
		progressBar.setVisibility(View.VISIBLE);
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					// This runs off the UI thread. The username, password and email come from the
					// fields set by validateForm just before.
					response = ContentService.registerUser(DeviceInfo.getDeviceId(), username, password, email);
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
	 * 处理register返回结果
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			regRegisterBtn.setEnabled(true);
			progressBar.setVisibility(View.GONE);
			switch (msg.what) {
			case HandlerCommand.SERVER_CONNECT_EXCEPTION:
				showToast(getResources().getString(R.string.server_exception_text));
				break;
			case HandlerCommand.REQUEST_SUCCESS:
				// response is safe to read here only because REQUEST_SUCCESS is posted after the
				// worker assigns it.
				String errorCode = response.getErrorCode();
				if("0".equals(errorCode)){
					showToast(getResources().getString(R.string.register_success));
					User user = User.getInstance();
					// Only the account id comes from the server. The name and email are the values
					// typed into the form, and no level is set.
					user.setAccount_id(response.getAccountID());
					user.setUsername(username);
					user.setEmail(email);
					RegisterActivity.this.finish();
				}else if("2010".equals(errorCode)){
					showToast(getResources().getString(R.string.register_ninkname_exists));
				}else if("2031".equals(errorCode)){
					showToast(getResources().getString(R.string.register_email_exists));
				}else if("2021".equals(errorCode)){
					showToast(getResources().getString(R.string.regex_username));
				}else if("3002".equals(errorCode)){
					showToast(getResources().getString(R.string.server_request_error));
				}
				break;
			default:
				break;
			}
		};
	};
	/***
	 * 注册表单验证
	 */
	private boolean validateForm(){
		// The username and passwords are trimmed but the email is not, so an email with
		// surrounding spaces reaches validEmail as typed.
		username = regUserNameTxt.getText().toString().trim();
		password = regPasswordTxt.getText().toString().trim();
		rePassword = regRepasswordTxt.getText().toString().trim();
		email = regEmailTxt.getText().toString();
		
		// The checks run in order and stop at the first failure: email format, password format,
		// then the match with the repeat. For example, a valid email with passwords "abc123" and
		// "abc124" fails only at the third check if validPassword accepts the first. The username
		// is not checked locally; the server's "2021" code maps to the regex_username message.
		if(!StringUtil.validEmail(email)){
			this.showToast(this.getResources().getString(R.string.regex_email));
			return false;
		}else if(!StringUtil.validPassword(password)){
			this.showToast(this.getResources().getString(R.string.regex_password));
			return false;
		}else if(!password.equals(rePassword)){
			this.showToast(this.getResources().getString(R.string.regex_not_equal_password));
			return false;
		}
		return true;
	}
	/**
	 * 显示消息
	 * @param msg
	 */
	private void showToast(String msg){
		ToastView.show(this, msg);
	}
}
