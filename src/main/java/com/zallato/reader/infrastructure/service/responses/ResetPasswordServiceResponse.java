package com.zallato.reader.infrastructure.service.responses;

import com.zallato.reader.model.User;

/**
 * Reply of password/resetpassword: the account whose password was reset.
 */
public class ResetPasswordServiceResponse extends BaseServiceResponse {
	/**
	 * A User object of its own, not the shared instance.
	 */
	private User account;

	public User getAccount() {
		return account;
	}
}
