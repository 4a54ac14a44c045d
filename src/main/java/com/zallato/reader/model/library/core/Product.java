/*
 * Store book record holding id, title, author, description, size and price as strings, a free
 * flag, and a cover bitmap attached after loading.
 */
package com.zallato.reader.model.library.core;

import android.graphics.Bitmap;

/**
 * A store book as the server lists it. downloadSize is in bytes, as a numeric string.
 */
public class Product {
	private String productID;
	private String title;
	private String author;
	private String description;
	/**
	 * Being a string, it must be parsed before any arithmetic; for example "1048576" is 1048576
	 * bytes, which is 1 MiB.
	 */
	private String downloadSize;
	private String price;
	private boolean free;
	/**
	 * Being transient, the bitmap is left out of Java serialization and out of field serializers
	 * that skip transient fields, so a parsed Product has no cover until setCoverImage is called.
	 */
	private transient Bitmap coverImage;

	public String getProductID() {
		return productID;
	}

	public void setProductID(String productID) {
		this.productID = productID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDownloadSize() {
		return downloadSize;
	}

	public void setDownloadSize(String downloadSize) {
		this.downloadSize = downloadSize;
	}

	public String getPrice() {
		return price;
	}

	public boolean isFree() {
		return free;
	}

	public Bitmap getCoverImage() {
		return coverImage;
	}

	public void setCoverImage(Bitmap coverImage) {
		this.coverImage = coverImage;
	}
}
