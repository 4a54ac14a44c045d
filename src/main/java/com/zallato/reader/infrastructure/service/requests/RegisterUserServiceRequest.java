/*
 * Carries the user name, password and e-mail that ContentService.registerUser copies in; each
 * setter stores its value exactly as given.
 */
package com.zallato.reader.infrastructure.service.requests;

/**
 * Body of registerUser.
 */
public class RegisterUserServiceRequest extends BaseServiceRequest {
	private String username;
	private String password;
	private String email;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
