/*
 * Works out at construction what an HTML widget overlay needs to show. An optional cover image
 * name and size come from the "coverImage" reference. A widget URL and a "YES"/"NO" remote flag
 * come from the first state's "location" and "content" properties. Both setup steps only read the
 * overlay and the states built by the parent context.
 */
package com.zallato.reader.view.book.overlay;

import com.zallato.reader.model.book.core.QPOverlay;
import com.zallato.reader.model.book.core.QPProperty;
import com.zallato.reader.model.book.core.QPReference;
import com.zallato.reader.util.QPConstants;
import com.zallato.reader.view.book.share.QPOverlayContext;
import com.zallato.reader.view.book.share.QPState;

public class QPHtmlWidgetOverlayContext extends QPOverlayContext {

	public String widgetURL;
	public String remote;

	public float coverImageWidth;
	public float coverImageHeight;
	public String coverImageResource;

	protected static final String PropertyCoverImage = "coverImage";

	public QPHtmlWidgetOverlayContext(QPOverlay overlay) {
		super(overlay);
		initWithOverlay(overlay);
	}

	private void initWithOverlay(QPOverlay overlay) {
		setupCoverImageResource();
		setupWidgetURL();
	}

	/**
	 * The options hold width then height as strings; both are read only when both are given.
	 */
	private void setupCoverImageResource() {
		QPReference coverImageReference = this.overlay
				.getReferenceWithName(PropertyCoverImage);
		if (coverImageReference != null) {
			coverImageResource = coverImageReference.context.getResourceName();
			// With fewer than two options both sizes stay 0; a non-numeric option makes
			// Float.parseFloat throw NumberFormatException, which aborts construction.
			if (coverImageReference.options.size() > 1) {
				coverImageWidth = Float.parseFloat((String) coverImageReference.options
						.get(0).getValue());
				coverImageHeight = Float.parseFloat((String) coverImageReference.options
						.get(1).getValue());
			}
		}
	}

	private void setupWidgetURL() {
		// The defaults are not remote and no URL, which is also the result when there are no
		// states.
		remote = "NO";
		widgetURL = null;
		if (states.size() > 0) {
			QPState state = states.get(0);
			QPProperty location = (QPProperty) state.item.dictionary
					.objectByKey("location");
			QPProperty content = (QPProperty) state.item.dictionary
					.objectByKey("content");
			// A "remote" location marks the widget as remote, and its content is used directly as
			// the URL.
			if (location != null && location.item.getString().equals("remote")) {
				remote = "YES";
				if (content.item.getString() != null
						&& !content.item.getString().isEmpty()) {
					widgetURL = content.item.getString();
				}
			} else if (content.item.getReference() != null) {
				String reference = content.item.getReference().context
						.getResourceName();
				widgetURL = QPConstants.getResourcePath()
						+ reference.substring(0, reference.lastIndexOf("."))
						+ "/index.html";
			}
		}
	}
}
