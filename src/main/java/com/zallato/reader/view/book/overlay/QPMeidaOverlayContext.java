package com.zallato.reader.view.book.overlay;

import android.annotation.SuppressLint;

import com.zallato.reader.model.book.core.QPOverlay;
import com.zallato.reader.model.book.core.QPProperty;
import com.zallato.reader.model.book.core.QPPropertyDictionary;
import com.zallato.reader.util.QPConstants;
import com.zallato.reader.view.book.share.QPOverlayContext;
import com.zallato.reader.view.book.share.QPState;

@SuppressLint("DefaultLocale")
public class QPMeidaOverlayContext extends QPOverlayContext {

	static final String PropertySliderDisplayed = "sliderDisplayed";
	static final String PropertyContent = "content";

	/**
	 * 是否需要显示slider
	 */
	public boolean sliderDisplayed;

	/**
	 * 媒体资源的url,如果在本地资源包,则url为本地url.反之则是网络url.
	 */
	public String resourceURL;

	/**
	 * 是否是在线资源.
	 */
	public boolean isOnlineSource;

	public QPMeidaOverlayContext(QPOverlay overlay) {
		super(overlay);
		this.setupTransition();
		this.setupResourceURL();
	}

	private void setupTransition() {
		QPPropertyDictionary transition = this.overlay
				.getDictionaryWithName("transition");
		if (transition != null) {
			QPProperty property = (QPProperty) transition
					.objectByKey(PropertySliderDisplayed);
			if (property != null && property.item.getString() != null) {
				// Boolean.valueOf returns true only for "true" in any letter case; text such as
				// "yes" or "1" gives false.
				sliderDisplayed = Boolean.valueOf(property.item.getString());
			}
		}
	}

	private void setupResourceURL() {
		// Only the first state supplies the media source; content in later states is not read
		// here.
		QPState state = this.states.get(0);
		QPProperty property = (QPProperty) state.item.dictionary
				.objectByKey(PropertyContent);
		if (property != null && property.item.getReference() != null) {
			// A resource reference takes precedence over a string, because the string branch runs
			// only when there is no reference.
			this.resourceURL = QPConstants.getResourcePath() + property.item.getReference().context.getResourceName();
		}
		else if (property != null && property.item.getString() != null
				&& !property.item.getString().isEmpty()) {
			this.isOnlineSource = true;
			this.resourceURL = property.item.getString();
			if (!resourceURL.toLowerCase().startsWith("http")) {
				resourceURL = "http://" + resourceURL;
			}
		}
	}
}
