package com.zallato.reader.infrastructure.service.requests;

/**
 * Body of cloudbook/get: the account whose books are listed.
 */
public class CloudBookServiceRequest extends BaseServiceRequest {
	/**
	 * A String here, while the favorite and highlight requests take int account ids.
	 */
	private String accountId;

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
}
