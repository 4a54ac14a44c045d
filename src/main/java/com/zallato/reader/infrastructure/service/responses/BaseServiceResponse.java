package com.zallato.reader.infrastructure.service.responses;

/**
 * Fields every reply has: errorCode ("0" = success) and an optional description.
 */
public class BaseServiceResponse implements ServiceResponse {
	/**
	 * Gson runs the no-arg constructor, so "" holds when the key is missing; an explicit null in
	 * the reply overwrites it.
	 */
	private String errorCode = "";
	private String description;

	/**
	 * Never null: a reply with no code or a null code reads as "".
	 */
	@Override
	public String getErrorCode() {
		return errorCode == null ? "" : errorCode;
	}

	@Override
	public String getDescription() {
		return description;
	}
}
