package com.zallato.reader.infrastructure.service.responses;

/**
 * Reply of registerUser (with the new account's id) and of changePassword.
 */
public class RegisterServiceResponse extends BaseServiceResponse {
	/**
	 * Filled by registerUser replies; a String, unlike the int ids of the sync requests.
	 */
	private String accountID;

	public String getAccountID() {
		return accountID;
	}
}
