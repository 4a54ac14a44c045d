/*
 * Carries a change of details for one accountId. The nickname, e-mail, old and new passwords are
 * plain fields that ContentService.modifyUser fills one by one from its arguments, so any null it
 * receives stays null here.
 */
package com.zallato.reader.infrastructure.service.requests;

/**
 * Body of changePassword; a null nickname or newPassword leaves that value unchanged.
 */
public class ChangePasswordServiceRequest extends BaseServiceRequest {
	private String accountId;
	private String nickname;
	private String email;
	private String oldPassword;
	private String newPassword;

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}
}
