package com.zallato.reader.infrastructure.service.requests;

/**
 * Body of readingprogress/get and readingprogress/set; pageNumber (1-based) is sent only when set.
 */
public class ReadingProgressServiceRequest extends BaseServiceRequest {
	private int accountId;
	private int productId;
	/**
	 * Integer, not int, so it stays null until setPageNumber runs; the int fields read 0 when
	 * unset.
	 */
	private Integer pageNumber;

	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}
}
