/*
 * Carries the user name and password that ContentService.login copies in before posting.
 */
package com.zallato.reader.infrastructure.service.requests;

/**
 * Body of logon.
 */
public class LogonServiceRequest extends BaseServiceRequest {
	private String username;
	private String password;

	public void setUsername(String username) {
		this.username = username;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
