package com.zallato.reader.model.library.core;

import android.graphics.Bitmap;

/**
 * An item of a store home section. type is "book", "advertisement", "group" or "category";
 * referenceTargetId is the id of that target, and source/sourceType name its image.
 */
public class Element {
	private String type;
	/**
	 * An int, so a target id absent from the data stays 0.
	 */
	private int referenceTargetId;
	private String name;
	private String source;
	private String sourceType;
	private String advertisementURL;
	private String bookTitle;
	/**
	 * transient: serialization skips the bitmap, so a deserialized element has a null image until
	 * setImage sets it.
	 */
	private transient Bitmap image;

	public String getType() {
		return type;
	}

	public int getReferenceTargetId() {
		return referenceTargetId;
	}

	public String getName() {
		return name;
	}

	public String getSource() {
		return source;
	}

	public String getSourceType() {
		return sourceType;
	}

	public String getAdvertisementURL() {
		return advertisementURL;
	}

	public String getBookTitle() {
		return bookTitle;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}
}
