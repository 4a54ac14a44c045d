/*
 * Lets a user ask for a password reset by nickname or by email. initView routes every button to
 * one click listener, which switches between the two inputs, checks the chosen one and then sends
 * forgotPasswordRequest on a worker thread. The result returns through mHandler, which hides the
 * progress bar and, on success, swaps the form for a panel showing the account name and email.
 * From that panel or the code link the user goes on to ResetPasswordActivity and this screen
 * closes. radioIndex and unit carry the chosen mode and value from the form into the request.
 */
package com.zallato.reader.view.library;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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
import com.zallato.reader.infrastructure.service.responses.ForgotPasswordServiceResponse;
import com.zallato.reader.util.StringUtil;
import com.zallato.reader.util.ToastView;
import com.zallato.reader.view.library.fragment.UserCenterFragment;

/**
 * 
 * Forgot password activity.
 * 
 */
public class ForgotPasswordActivity extends BaseActivity {

    private LinearLayout fpLayout;

    private Button fpNinknameRadio;

    private Button fpEmailRadio;

    private Button fpBackBtn;

    private Button fpNextBtn;

    private Button fpNinknameBtn;

    private Button fpEmailBtn;

    private EditText fpNinknameTxt;

    private EditText fpEmailTxt;

    private TextView fpCodeTxt;

    /**
     * 0 is nickname mode and 1 is email mode; the request sends it as the string "0" or "1".
     */
    private int radioIndex = 0;

    private ProgressBar progressBar;

    /**
     * Set by the worker thread before REQUEST_SUCCESS is posted and read only in that branch of
     * mHandler.
     */
    private ForgotPasswordServiceResponse response;

    /**
     * Trimmed text of whichever field validateForm checked; this is the value the request sends.
     */
    private String unit;

    private LinearLayout fpEditLayout;

    private Button fpEditCancelBtn;

    private TextView fpEditTxt;

    private Button fpEditChangePwdBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView to take effect;
        // large-screen runs keep their default theme.
        if (!UserCenterFragment.isLargeScreen) {
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password);

        initView();
    }

    private void initView() {
        fpLayout = (LinearLayout) findViewById(R.id.forgot_pwd_layout);
        fpBackBtn = (Button) findViewById(R.id.forgot_pwd_back_btn);
        fpNinknameRadio = (Button) findViewById(R.id.forgot_pwd_ninkname_radio);

        fpNinknameTxt = (EditText) findViewById(R.id.forgot_pwd_ninkname_txt);
        fpNinknameBtn = (Button) findViewById(R.id.forgot_pwd_ninkname_btn);

        fpEmailRadio = (Button) findViewById(R.id.forgot_pwd_email_radio);
        fpEmailTxt = (EditText) findViewById(R.id.forgot_pwd_email_txt);
        fpEmailBtn = (Button) findViewById(R.id.forgot_pwd_email_btn);

        fpNextBtn = (Button) findViewById(R.id.forgot_pwd_next_btn);
        fpCodeTxt = (TextView) findViewById(R.id.forgot_pwd_code_txt);

        progressBar = (ProgressBar) findViewById(R.id.forgot_progress_bar);
        progressBar.setVisibility(View.GONE);

        // 最后一次输入提示
        fpEditLayout = (LinearLayout) findViewById(R.id.forgot_pwd_eidt_layout);
        fpEditCancelBtn = (Button) findViewById(R.id.forgot_pwd_edit_cancel_btn);
        fpEditTxt = (TextView) findViewById(R.id.forgot_pwd_edit_txt);
        fpEditChangePwdBtn = (Button) findViewById(R.id.forgot_pwd_edit_change_btn);

        fpNinknameRadio.setOnClickListener(btnOnClickListener);
        fpEmailRadio.setOnClickListener(btnOnClickListener);
        fpBackBtn.setOnClickListener(btnOnClickListener);
        fpNinknameBtn.setOnClickListener(btnOnClickListener);
        fpEmailBtn.setOnClickListener(btnOnClickListener);
        fpNextBtn.setOnClickListener(btnOnClickListener);
        fpCodeTxt.setOnClickListener(btnOnClickListener);
        fpEditCancelBtn.setOnClickListener(btnOnClickListener);
        fpEditChangePwdBtn.setOnClickListener(btnOnClickListener);

        // Starts in nickname mode, which also disables and clears the email field.
        setNinknameEnable();
    }

    View.OnClickListener btnOnClickListener = new View.OnClickListener() {

        public void onClick(View v) {

            // One listener serves all nine views and dispatches on view ID; any other ID does
            // nothing.
            if (v.getId() == R.id.forgot_pwd_back_btn) {

                finish();

            } else if (v.getId() == R.id.forgot_pwd_ninkname_radio) {

                setNinknameEnable();

            } else if (v.getId() == R.id.forgot_pwd_ninkname_btn) {

                fpNinknameTxt.setText("");

            } else if (v.getId() == R.id.forgot_pwd_email_radio) {

                setEmailEnable();

            } else if (v.getId() == R.id.forgot_pwd_email_btn) {
                fpEmailTxt.setText("");

            } else if (v.getId() == R.id.forgot_pwd_next_btn) {

                // Invalid input only shows a toast; no request is sent and the progress bar stays
                // hidden.
                if (validateForm()) {

                    forgotPasswordRequest();

                }

            }
            else if (v.getId() == R.id.forgot_pwd_edit_cancel_btn) {
                // Returns to the form with the entered text kept, so the user can send again.
                fpLayout.setVisibility(View.VISIBLE);
                fpEditLayout.setVisibility(View.GONE);
            } else if (v.getId() == R.id.forgot_pwd_code_txt
                    || v.getId() == R.id.forgot_pwd_edit_change_btn) {
                // finish() only schedules the close, so starting the next activity afterwards
                // still works and this screen leaves the back stack.
                finish();
                Intent intent = new Intent();
                intent.setClass(ForgotPasswordActivity.this,
                        ResetPasswordActivity.class);

                startActivity(intent);
            }
        }
    };

    /**
     * Choosing one mode clears the other field, so only one value is filled when the request is
     * sent.
     */
    private void setNinknameEnable() {
        radioIndex = 0;

        fpEmailRadio.setSelected(false);
        fpEmailTxt.setEnabled(false);

        fpNinknameRadio.setSelected(true);
        fpNinknameTxt.setEnabled(true);

        fpEmailTxt.setText("");
    }

    private void setEmailEnable() {
        radioIndex = 1;

        fpNinknameRadio.setSelected(false);
        fpNinknameTxt.setEnabled(false);

        fpEmailRadio.setSelected(true);
        fpEmailTxt.setEnabled(true);

        fpNinknameTxt.setText("");
    }

    /**
     * Reads only the active mode's field into unit. Example: " bob " in nickname mode becomes
     * "bob" and passes; in email mode the trimmed text must pass StringUtil.validEmail, or a toast
     * is shown and false returned.
     */
    private boolean validateForm() {
        
        if (radioIndex == 0) {
            unit = fpNinknameTxt.getText().toString().trim();
            if ("".equals(unit) || unit == null) {
                showToast(getResources().getString(
                        R.string.regex_ninkname_not_null));
                return false;
            }

        } else if (radioIndex == 1) {
            unit = fpEmailTxt.getText().toString().trim();
            if (!StringUtil.validEmail(unit)) {
                showToast(getResources().getString(R.string.regex_email));
                return false;
            }
        }

        return true;
    }

    /**
     * Sends the forgot password request.
     */
    private void forgotPasswordRequest() {
        // Shown before the thread starts and hidden by mHandler for either outcome.
        progressBar.setVisibility(View.VISIBLE);
        new Thread(new Runnable() {

            public void run() {
                try {

                    // radioIndex + "" turns the mode into the string "0" or "1".
                    response = ContentService.forgotPassword(DeviceInfo
                            .getDeviceId(), unit, radioIndex + "");

                    Message msg = mHandler
                            .obtainMessage(HandlerCommand.REQUEST_SUCCESS);
                    mHandler.sendMessage(msg);

                } catch (ServiceException e) {
                    e.printStackTrace();

                    Message msg = mHandler
                            .obtainMessage(HandlerCommand.SERVER_CONNECT_EXCEPTION);
                    mHandler.sendMessage(msg);

                }
            }
        }).start();
    }

    private void showToast(String msg) {

        ToastView.show(this, msg);
    }

    /**
     * Created with the activity on the main thread, so messages are handled there and may touch
     * views.
     */
    Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            // Hidden before the switch, so the bar ends for every message, including the early
            // return.
            progressBar.setVisibility(View.GONE);
            switch (msg.what) {
            case HandlerCommand.SERVER_CONNECT_EXCEPTION:
                showToast(getResources().getString(
                        R.string.server_exception_text));
                return;
            case HandlerCommand.REQUEST_SUCCESS:
                String errorCode = response.getErrorCode();
                // Only "0" swaps the panels; "2034" and "3002" each show their own toast, and any
                // other code leaves the form as it is with no message.
                if ("0".equals(errorCode)) {

                    fpLayout.setVisibility(View.GONE);
                    fpEditLayout.setVisibility(View.VISIBLE);
                    String content = getResources().getString(
                            R.string.forgot_pwd_scuccess);

                    // forgot_pwd_scuccess is a format string whose placeholders receive the
                    // username first and then the email.
                    content = String.format(content, response.getUsername(),
                            response.getEmail());

                    fpEditTxt.setText(content);

                } else if ("2034".equals(errorCode)) {
                    showToast(getResources()
                            .getString(R.string.forgot_pwd_not_found));

                } else if ("3002".equals(errorCode)) {
                    showToast(getResources().getString(
                            R.string.server_request_error));
                }

                break;
            }
        }

    };
}
