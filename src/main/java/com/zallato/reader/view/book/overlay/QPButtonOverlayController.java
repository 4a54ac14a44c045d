/*
 * Shows overlay states as a clickable Button. createView makes the button with this controller as
 * its click listener. stateInstantiation sets the button background to the state's "content" image
 * reference, or to transparent when the state has none. Clicks advance the inherited
 * stateInterceptor, and deactivation restores the initial view state.
 */
package com.zallato.reader.view.book.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.zallato.reader.model.book.core.QPProperty;
import com.zallato.reader.view.book.common.QPViewUtils;
import com.zallato.reader.view.book.share.QPOverlayContext;
import com.zallato.reader.view.book.share.QPOverlayController;
import com.zallato.reader.view.book.share.QPState;

public class QPButtonOverlayController extends QPOverlayController implements
		OnClickListener {
	private Bitmap bitmap;

	public QPButtonOverlayController(QPOverlayContext context, Context mContext) {
		super(context, mContext);
	}

	public View createView() {
		Button button = new Button(mContext);
		button.setOnClickListener(this);
		return button;
	}

	public View stateInstantiation(Integer index) {
		QPProperty content = null;
		QPState state = context.states.get(index);
		// Each link from the state through item to dictionary is checked, so a state without a
		// dictionary falls through to the transparent branch.
		if (state != null && state.item != null && state.item.dictionary != null) {
			content = (QPProperty) state.item.dictionary.objectByKey("content");
		}
		if (content != null && content.item.getReference() != null) {
			String imgName = content.item.getReference().context
					.getResourceName();
			bitmap = QPViewUtils.loadBitmap(imgName);
			if (bitmap != null && view != null) {
				((Button) view).setBackgroundDrawable(new BitmapDrawable(bitmap));
			}
		} else {
			view.setBackgroundColor(Color.TRANSPARENT);
		}

		return view;
	}

	public void viewWillDeactivate() {
		initializeViewState();
	}

	public void onClick(View v) {
		// A reversible action advances the interceptor once per click; any other action advances
		// it twice.
		if (context.hasReversibleAction)
			stateInterceptor.nextState();
		else {
			stateInterceptor.nextState();
			stateInterceptor.nextState();
		}
	}
}
