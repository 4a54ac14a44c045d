package com.zallato.reader.infrastructure.service.responses;

/**
 * Reply of password/resetpwdreq: the account the reset code was sent for.
 */
public class ForgotPasswordServiceResponse extends BaseServiceResponse {
	/**
	 * Either field is null when the reply leaves it out.
	 */
	private String username;
	private String email;

	public String getUsername() {
		return username;
	}

	public String getEmail() {
		return email;
	}
}
