package com.zallato.reader.infrastructure.service.responses;

import com.zallato.reader.model.User;

/**
 * Reply of logon: the signed-in account.
 */
public class LoginServiceResponse extends BaseServiceResponse {
	/**
	 * A User object separate from User.getInstance(); see User.
	 */
	private User account;

	public User getAccount() {
		return account;
	}
}
