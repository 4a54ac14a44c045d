/*
 * Splash screen: it scales two images up from nothing over 400 ms, sets a flag on
 * LibrarySingleton, and one second after creation opens LibraryActivity and finishes itself.
 * checkForUpdate only forwards to goLibrary.
 */
package com.zallato.reader.view.library;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.zallato.reader.R;
import com.zallato.reader.util.LibrarySingleton;

public class WelcomeActivity extends Activity {
	private static final long SPLASH_DELAY_MILLIS = 1000;
	private ImageView defaultViewIcon;
	private ImageView defaultView;
	private final Handler splashHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		
		defaultView = (ImageView) findViewById(R.id.default_image);
		defaultViewIcon = (ImageView) findViewById(R.id.default_image_icon);
		
		// The density is only logged and changes nothing else.
		int deviceDpi = getResources().getDisplayMetrics().densityDpi;
		Log.d("test", "device dpi is "+deviceDpi);
		
		LibrarySingleton.getSingleton().isProfessoinal = true;
		
		// scale in the splash images
		startWelcomeAnim();
		
		
		// The delay is counted from onCreate, so the 400 ms animation is over well before the
		// switch at 1000 ms.
		splashHandler.postDelayed(new Runnable() {
			public void run() {			
				checkForUpdate();
			}
		}, SPLASH_DELAY_MILLIS);
	}

	private void startWelcomeAnim() {
	
		// create the start anim
		PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat ("scaleX", 0f, 1f);
		PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat ("scaleY", 0f, 1f);
		ObjectAnimator animOne = ObjectAnimator.ofPropertyValuesHolder(defaultView, pvhX, pvhY);
		ObjectAnimator animTwo = ObjectAnimator.ofPropertyValuesHolder(defaultViewIcon, pvhX, pvhY);
		
		animOne.setDuration(400);
		animTwo.setDuration(400);
		
		animOne.start();
		animTwo.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// a splash left before its second is up opens nothing
		splashHandler.removeCallbacksAndMessages(null);
	}

	private void checkForUpdate() {
		goLibrary();
	}
	
	private void goLibrary() {
		Intent intent = new Intent();
		intent.setClass(WelcomeActivity.this, LibraryActivity.class);
		startActivity(intent);
		// Finishing removes the splash from the back stack, so back from the library does not
		// return to it.
		finish();
		
	}

	
}
