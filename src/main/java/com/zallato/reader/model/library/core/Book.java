/*
 * Holds one shelf book's details and download progress in plain fields, each with a setter; some
 * also have a getter. Progress sizes are kept as strings, so callers must parse them before they
 * can compare them or compute a percentage. The cover is kept beside the data as an in-memory
 * Bitmap.
 */
package com.zallato.reader.model.library.core;

import android.graphics.Bitmap;

/**
 * A book on the local shelf (a QPBooks row plus its download and unzip progress). The three
 * sizes are numeric strings and start at "0".
 */
public class Book {
	/**
	 * The book's id on the server, as an int; it is 0 until set.
	 */
	private int bookServerId;
	private int bookType;
	private String bookName;
	private String bookAuthor;
	private String bookDes;
	private String bookThumbanil;
	private String bookOrientation;
	private int lastReadPageNumber;
	private String createTime;
	private String expiredTime;
	private String lastReadTime;
	/**
	 * An int code set by callers; it starts at 0.
	 */
	private int downloadState;
	/**
	 * Unlike the three sizes below, totalSize has no default, so it is null until setTotalSize is
	 * called, and reading it as a number before then meets null.
	 */
	private String totalSize;
	/**
	 * Starts at "0" so a fresh book parses as a number before any progress arrives; for example
	 * "0" of "1048576" reads as 0 percent.
	 */
	private String downloadedSize = "0";
	private String zipSize = "0";
	private String hasZipSize = "0";
	/**
	 * The decoded cover image, kept on the object alongside the string and int fields rather than
	 * as one of them.
	 */
	private Bitmap coverImage;

	public int getBookServerId() {
		return bookServerId;
	}

	public void setBookServerId(int bookServerId) {
		this.bookServerId = bookServerId;
	}

	public int getBookType() {
		return bookType;
	}

	public void setBookType(int bookType) {
		this.bookType = bookType;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getBookAuthor() {
		return bookAuthor;
	}

	public void setBookAuthor(String bookAuthor) {
		this.bookAuthor = bookAuthor;
	}

	public String getBookDes() {
		return bookDes;
	}

	public void setBookDes(String bookDes) {
		this.bookDes = bookDes;
	}

	public void setBookThumbanil(String bookThumbanil) {
		this.bookThumbanil = bookThumbanil;
	}

	public void setBookOrientation(String bookOrientation) {
		this.bookOrientation = bookOrientation;
	}

	public void setLastReadPageNumber(int lastReadPageNumber) {
		this.lastReadPageNumber = lastReadPageNumber;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setExpiredTime(String expiredTime) {
		this.expiredTime = expiredTime;
	}

	public void setLastReadTime(String lastReadTime) {
		this.lastReadTime = lastReadTime;
	}

	public int getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}

	public String getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(String totalSize) {
		this.totalSize = totalSize;
	}

	public String getDownloadedSize() {
		return downloadedSize;
	}

	public void setDownloadedSize(String downloadedSize) {
		this.downloadedSize = downloadedSize;
	}

	public String getZipSize() {
		return zipSize;
	}

	public void setZipSize(String zipSize) {
		this.zipSize = zipSize;
	}

	public String getHasZipSize() {
		return hasZipSize;
	}

	public void setHasZipSize(String hasZipSize) {
		this.hasZipSize = hasZipSize;
	}

	public Bitmap getCoverImage() {
		return coverImage;
	}

	public void setCoverImage(Bitmap coverImage) {
		this.coverImage = coverImage;
	}
}
