package com.zallato.reader.model.book.core;

/** content type HTML page. */
public class QPHTMLPage extends QPPage {

	/**
	 * Page of HTML content.
	 */
	QPHTMLPage() {
		super(QPPageType.QPPageHTML);
	}
}
