/*
 * Shared base for the library screens. It hides the soft keyboard for a given field, and it builds
 * the progress dialog that showDialog asks for. Screens and views call showDialog(0) for a loading
 * message and closeDialog to cancel it.
 */
package com.zallato.reader.view.library;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zallato.reader.R;

public class BaseActivity extends Activity{
	public ProgressDialog dialog;
	/**
	 * 隐藏输入键盘
	 */
	void hideKeyBoard(EditText mContent){
		// The keyboard is hidden using the window token of the given field, so the field must
		// already be attached to a window.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mContent.getWindowToken(), 0);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Each created dialog replaces the field, so closeDialog cancels only the most recently
		// created one.
		dialog = new ProgressDialog(BaseActivity.this);
		switch (id) {
		// Id 0 shows the loading text; any other id shows the processing text.
		case 0:
			dialog.setMessage(getResources().getString(R.string.loading));
			break;
		default:
			dialog.setMessage(getResources().getString(R.string.dealing));
			break;
		}
		dialog.setIndeterminate(true);
		// The dialog can be dismissed with the back key but not by touching outside it.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
	/**
	 * cancel dialog
	 */
	public void closeDialog(){
		if(dialog!=null){
			dialog.cancel();
		}
	}
	
}
