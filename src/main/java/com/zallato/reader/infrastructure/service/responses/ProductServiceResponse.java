package com.zallato.reader.infrastructure.service.responses;

/**
 * Reply of product/getById. The product text is the inherited description, so no field of that
 * name is declared here (Gson refuses two).
 */
public class ProductServiceResponse extends BaseServiceResponse {
	/**
	 * A String here, while ProductServiceRequest sends the id as an int.
	 */
	private String productID;
	private String title;
	private String author;
	/**
	 * Sizes, times and prices arrive as Strings; parse them where numbers are needed.
	 */
	private String downloadSize;
	private String modifiedTime;
	private String price;

	public String getProductID() {
		return productID;
	}

	public String getTitle() {
		return title;
	}

	public String getAuthor() {
		return author;
	}

	public String getDownloadSize() {
		return downloadSize;
	}

	public String getModifiedTime() {
		return modifiedTime;
	}

	public String getPrice() {
		return price;
	}
}
