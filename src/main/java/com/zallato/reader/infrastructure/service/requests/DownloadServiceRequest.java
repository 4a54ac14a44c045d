package com.zallato.reader.infrastructure.service.requests;

/**
 * Body of download: what to fetch (type "book" or an image type), its id and source; accountId
 * is null for images and then left out.
 */
public class DownloadServiceRequest extends BaseServiceRequest {
	/**
	 * type and source together pick the file: "book" with "product" is the book zip.
	 */
	private String type;
	private String id;
	private String source;
	private String accountId;

	public void setType(String type) {
		this.type = type;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
}
