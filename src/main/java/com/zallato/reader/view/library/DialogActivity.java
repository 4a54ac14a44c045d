/*
 * Decides from intent extras whether to warn about downloading over a mobile network. Without
 * extras, or for a non-mobile type, it closes at once. On mobile with the screen locked or the app
 * in the background, it updates download state through ModelManager without asking and closes.
 * Otherwise it shows a dialog: Continue only closes, Cancel updates download state and closes.
 */
package com.zallato.reader.view.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;

import com.zallato.reader.R;
import com.zallato.reader.infrastructure.ModelManager;

/**
 * 提示对话框
 */
public class DialogActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before any content is set; the activity has no
        // layout of its own and only hosts the AlertDialog.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getIntent().getExtras() != null) {
            final Bundle bundle = getIntent().getExtras();
            String param = bundle.getString("networkType");
            boolean screeFlag = bundle.getBoolean("isScreenLocked");
            boolean foregroundFlag = bundle.getBoolean("isOnForeground");
            // Only a mobile network triggers this. For any other value the activity closes.
            if(param.equals("MOBILE")||param.equals("mobile")){
                // No one could answer a prompt here, so the Cancel path runs directly.
                if(screeFlag||!foregroundFlag){
                    if (ModelManager.getInstance().isHasDownloadingBook()) {
                        ModelManager.getInstance().updateBooksState();
                    }
                    finish();
                }else{
                    // Both buttons end in finish(), so choosing either one closes this activity
                    // too.
                    AlertDialog alert = new AlertDialog.Builder(this).setTitle(R.string.warning).setMessage(
                            R.string.warning_msg).setPositiveButton(R.string.str_continue,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    finish();
                                }
                            }).setNegativeButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    if (ModelManager.getInstance().isHasDownloadingBook()) {
                                        ModelManager.getInstance().updateBooksState();
                                    }
                                    finish();
                                }
                            }).create();
                    alert.show();
                }

            } else {
                finish();
            }
        } else {
            finish();
        }
    }
}
