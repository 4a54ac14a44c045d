/*
 * Holds a book's display and feature settings: feature switches, page layout and page-turning
 * options, table-of-contents settings, sharing switches, a description and a server id. Each field
 * is stored and returned by its own accessor with no checks or defaults, so the object reports
 * exactly what was last set.
 */
package com.zallato.reader.model.library.core;

public class BookMetadata {
	private String mindex;

	/**
	 * These switches are Boolean objects, so null means "not set", which is different from false.
	 * Unboxing a null one in a boolean context throws NullPointerException.
	 */
	private Boolean highlightEnable;
	private Boolean textSearchEnable;
	private Boolean readingProgressBarEnable;
	private Boolean bookmarkEnable;
	
	/**
	 * Layout and animation settings are kept as raw strings. Nothing here parses or checks them,
	 * so callers must convert values such as the width, color and alpha themselves.
	 */
	private String orientation;
	private String pageTurningEffect;
	private String animation;
	private String widthBetweenPages;
	private String colorBetweenPages;
	private String alphaBetweenPages;
	
	/**
	 * The table-of-contents text is separate from the two switches below, which say whether the
	 * image and text forms are enabled.
	 */
	private String toc;
	private Boolean imageTOCEnabled;
	private Boolean textTOCEnabled;
	
	/**
	 * Per-channel sharing switches. The share string next to them is stored independently and is
	 * not derived from them.
	 */
	private Boolean tencentEnable;
	private Boolean sinaEnable;
	private Boolean emailEnable;
	private String share;
	
	private String description;

	/**
	 * A primitive int, so it reads 0 until set and cannot express "unknown".
	 */
	private int bookServerId;	

	public String getMindex() {
		return mindex;
	}

	public void setMindex(String mindex) {
		this.mindex = mindex;
	}

	public Boolean getImageTOCEnabled() {
		return imageTOCEnabled;
	}

	public void setImageTOCEnabled(Boolean imageTOCEnabled) {
		this.imageTOCEnabled = imageTOCEnabled;
	}

	public Boolean getTextTOCEnabled() {
		return textTOCEnabled;
	}

	public void setTextTOCEnabled(Boolean textTOCEnabled) {
		this.textTOCEnabled = textTOCEnabled;
	}

	public String getToc() {
		return toc;
	}

	public void setToc(String toc) {
		this.toc = toc;
	}

	public int getBookServerId() {
		return bookServerId;
	}

	public void setBookServerId(int bookServerId) {
		this.bookServerId = bookServerId;
	}

	public String getOrientation() {
		return orientation;
	}

	public void setOrientation(String orientation) {
		this.orientation = orientation;
	}

	public String getPageTurningEffect() {
		return pageTurningEffect;
	}

	public void setPageTurningEffect(String pageTurningEffect) {
		this.pageTurningEffect = pageTurningEffect;
	}

	public String getAnimation() {
		return animation;
	}

	public void setAnimation(String animation) {
		this.animation = animation;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getWidthBetweenPages() {
		return widthBetweenPages;
	}

	public void setWidthBetweenPages(String widthBetweenPages) {
		this.widthBetweenPages = widthBetweenPages;
	}

	public String getColorBetweenPages() {
		return colorBetweenPages;
	}

	public void setColorBetweenPages(String colorBetweenPages) {
		this.colorBetweenPages = colorBetweenPages;
	}

	public String getAlphaBetweenPages() {
		return alphaBetweenPages;
	}

	public void setAlphaBetweenPages(String alphaBetweenPages) {
		this.alphaBetweenPages = alphaBetweenPages;
	}

	public Boolean getHighlightEnable() {
		return highlightEnable;
	}

	public void setHighlightEnable(Boolean highlightEnable) {
		this.highlightEnable = highlightEnable;
	}

	public Boolean getTextSearchEnable() {
		return textSearchEnable;
	}

	public void setTextSearchEnable(Boolean textSearchEnable) {
		this.textSearchEnable = textSearchEnable;
	}

	public Boolean getReadingProgressBarEnable() {
		return readingProgressBarEnable;
	}

	public void setReadingProgressBarEnable(Boolean readingProgressBarEnable) {
		this.readingProgressBarEnable = readingProgressBarEnable;
	}

	public Boolean getBookmarkEnable() {
		return bookmarkEnable;
	}

	public void setBookmarkEnable(Boolean bookmarkEnable) {
		this.bookmarkEnable = bookmarkEnable;
	}

	public String getShare() {
		return share;
	}

	public void setShare(String share) {
		this.share = share;
	}

	public Boolean getTencentEnable() {
		return tencentEnable;
	}

	public void setTencentEnable(Boolean tencentEnable) {
		this.tencentEnable = tencentEnable;
	}

	public Boolean getSinaEnable() {
		return sinaEnable;
	}

	public void setSinaEnable(Boolean sinaEnable) {
		this.sinaEnable = sinaEnable;
	}

	public Boolean getEmailEnable() {
		return emailEnable;
	}

	public void setEmailEnable(Boolean emailEnable) {
		this.emailEnable = emailEnable;
	}
}
