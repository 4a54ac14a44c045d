/*
 * Lets the user change the nickname and password, using current values from the shared User
 * singleton and sending the changes through ContentService on a background thread. The submit
 * button runs validateForm, which loads the trimmed field values into instance fields, and then
 * modifyUser, which turns empty or unchanged entries into null before calling the service. The
 * worker keeps the reply in response and posts a message to mHandler. On error code "0" the
 * handler writes the new nickname back into User and closes the screen; other known codes show a
 * toast.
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

public class ModifyUserActivity extends BaseActivity{
	private Button modBackBtn;
	private EditText modNinknameTxt;
	private Button modNinknameBtn;
	private EditText modOldPwdTxt;
	private Button modOldPwdBtn;
	private EditText modNewPwdTxt;
	private Button modNewPwdBtn;
	private EditText modNewRepeatPwdTxt;
	private Button modNewRepeatPwdBtn;
	private Button modBtn;
	private ProgressBar progressBar;
	
	private String ninkname;
	private String oldPassword;
	private String newPassword;
	
	private User user;
	/**
	 * The User singleton is captured once at construction. Prefilling, the request and the success
	 * branch all use this same object.
	 */
	public ModifyUserActivity(){
		user = User.getInstance();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be applied before super.onCreate and setContentView. It is applied only
		// when UserCenterFragment reports a small screen.
		if(!UserCenterFragment.isLargeScreen){
		    setTheme(R.style.AppTheme);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_user);
		initView();
	}
	/**
	 * 初始化view
	 */
	private void initView(){
		modBackBtn = (Button) this.findViewById(R.id.modify_back_btn);
		modNinknameTxt = (EditText) this.findViewById(R.id.modify_ninkname_txt);
		modOldPwdTxt = (EditText) this.findViewById(R.id.modify_old_pwd_txt);
		modNewPwdTxt = (EditText) this.findViewById(R.id.modify_new_pwd_txt);
		modNewRepeatPwdTxt = (EditText) this.findViewById(R.id.modify_new_repeat_pwd_txt);
		modNinknameBtn = (Button) this.findViewById(R.id.modify_ninkname_btn);
		modOldPwdBtn = (Button) this.findViewById(R.id.modify_old_pwd_btn);
		modNewPwdBtn = (Button) this.findViewById(R.id.modify_new_pwd_btn);
		modNewRepeatPwdBtn = (Button) this.findViewById(R.id.modify_new_repeat_pwd_btn);
		modBtn = (Button) this.findViewById(R.id.modify_btn);
		progressBar = (ProgressBar) findViewById(R.id.modify_progress_bar);
		
		modBackBtn.setOnClickListener(btnOnClickListener);
		modNinknameBtn.setOnClickListener(btnOnClickListener);
		modOldPwdBtn.setOnClickListener(btnOnClickListener);
		modNewPwdBtn.setOnClickListener(btnOnClickListener);
		modNewRepeatPwdBtn.setOnClickListener(btnOnClickListener);
		modBtn.setOnClickListener(btnOnClickListener);
		
		progressBar.setVisibility(View.GONE);
		
		// Prefills the nickname field with the current name when one is known. Leaving it
		// untouched then counts as no change in modifyUser.
		if(user.getUsername() != null)
		    modNinknameTxt.setText(user.getUsername());
	}
	/**
	 * 按钮点击绑定事件
	 */
	View.OnClickListener btnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.modify_back_btn){
				ModifyUserActivity.this.finish();
			}else if(v.getId() == R.id.modify_ninkname_btn){
				modNinknameTxt.setText("");
			}else if(v.getId() == R.id.modify_old_pwd_btn){
				modOldPwdTxt.setText("");
			}else if(v.getId() == R.id.modify_new_pwd_btn){
				modNewPwdTxt.setText("");
			}else if(v.getId() == R.id.modify_new_repeat_pwd_btn){
				modNewRepeatPwdTxt.setText("");
			}else if(v.getId() == R.id.modify_btn){
				if(!validateForm()){
					return;
				}else{
					modifyUser();
				}
			}
		}
	};
	private RegisterServiceResponse response;
	private void modifyUser(){
		// The progress bar is shown here and hidden again by mHandler for every reply type.
		progressBar.setVisibility(View.VISIBLE);
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					// Empty password fields become null. For example, if both are left blank,
					// oldPassword and newPassword are sent as null.
					oldPassword = "".equals(oldPassword) ? null : oldPassword;
					newPassword = "".equals(newPassword) ? null : newPassword;
					// A nickname equal to the stored one is sent as null, as when the prefilled
					// name is left unchanged. An empty nickname is not matched here and is sent as
					// the empty string.
					if(!"".equals(ninkname) && ninkname.equals(user.getUsername())){
						ninkname = null;
					}
					// The stored account id and email are passed unchanged; only the nickname and
					// passwords come from the form.
					response = ContentService.modifyUser(DeviceInfo.getDeviceId(), user.getAccount_id(), ninkname,
							user.getEmail(), oldPassword, newPassword);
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
	 * 处理modify返回结果
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			progressBar.setVisibility(View.GONE);
			switch (msg.what) {
			case HandlerCommand.SERVER_CONNECT_EXCEPTION:
				showToast(getResources().getString(R.string.server_exception_text));
				break;
			case HandlerCommand.REQUEST_SUCCESS:
				// response is read only on REQUEST_SUCCESS, which the worker posts after assigning
				// it.
				String errorCode = response.getErrorCode();
				if("0".equals(errorCode)){
					// The name is written back only when non-null and non-empty, so an unchanged
					// name that was nulled leaves User as it was. "2007", "2010" and "3002" map to
					// toasts, and other codes show nothing.
					if(ninkname != null && !"".equals(ninkname))
						user.setUsername(ninkname);
			        showToast(getResources().getString(R.string.modify_success));
			        ModifyUserActivity.this.finish();
				}else if("2007".equals(errorCode)){
					showToast(getResources().getString(R.string.modify_old_pwd_error));
				}else if("2010".equals(errorCode)){
					showToast(getResources().getString(R.string.modify_ninkname_exists));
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
	 * 修改表单验证
	 */
	private boolean validateForm(){
		// Every field is trimmed, unlike the login screen, so spaces around a password are dropped
		// before sending.
		ninkname = modNinknameTxt.getText().toString().trim();
		oldPassword = modOldPwdTxt.getText().toString().trim();
		newPassword = modNewPwdTxt.getText().toString().trim();
		String repeatPassword = modNewRepeatPwdTxt.getText().toString().trim();
		//新旧密码都为空, 或者新密码符合密码的格式, 才继续检查重复密码
		if(("".equals(newPassword) && "".equals(oldPassword)) || StringUtil.validPassword(newPassword)){
			if(!newPassword.equals(repeatPassword)){
				this.showToast(this.getResources().getString(R.string.regex_not_equal_password));
				return false;
			}
		}else{
			this.showToast(this.getResources().getString(R.string.regex_new_password));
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
