package com.zallato.reader.infrastructure.service.requests;

/**
 * Body of password/resetpwdreq (unit, unitType) and password/resetpassword (all four).
 * unitType "0" means unit is a nickname, "1" an e-mail.
 */
public class PasswordServiceRequest extends BaseServiceRequest {
	private String unit;
	private String unitType;
	/**
	 * password and authCode stay null for resetpwdreq; resetPassword fills both.
	 */
	private String password;
	private String authCode;

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public void setUnitType(String unitType) {
		this.unitType = unitType;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}
}
