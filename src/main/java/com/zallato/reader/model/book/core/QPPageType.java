/*
 * Page kinds; QPPage.pageByType maps each to its page subclass.
 */
package com.zallato.reader.model.book.core;

public enum QPPageType {
	QPPageIMG, QPPagePDF, QPPageHTML;
}
