package com.zallato.reader.infrastructure.service.requests;

/**
 * Body of product/get and product/getDownload: the catalog or category id and a 1-based
 * inclusive window start..end.
 */
public class ProductListServiceRequest extends BaseServiceRequest {
	private String id;
	/**
	 * Example: start 21 and end 40 ask for the second page of twenty.
	 */
	private int start;
	private int end;

	public void setId(String id) {
		this.id = id;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public void setEnd(int end) {
		this.end = end;
	}
}
