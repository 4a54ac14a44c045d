package com.zallato.reader.model.book.core;

/** content type Image page. */
public class QPImagePage extends QPPage {

	/**
	 * Page of image content.
	 */
	QPImagePage() {
		super(QPPageType.QPPageIMG);
	}

}
