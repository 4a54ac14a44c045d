/*
 * Carries the search text, the catalog to search and a 1-based inclusive result window start..end,
 * all filled in by ContentService.searchProduct.
 */
package com.zallato.reader.infrastructure.service.requests;

/**
 * Body of product/search; catalogId "0" searches every catalog.
 */
public class SearchServiceRequest extends BaseServiceRequest {
	private String text;
	private String catalogId;
	private int start;
	private int end;

	public void setText(String text) {
		this.text = text;
	}

	public void setCatalogId(String catalogId) {
		this.catalogId = catalogId;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public void setEnd(int end) {
		this.end = end;
	}
}
