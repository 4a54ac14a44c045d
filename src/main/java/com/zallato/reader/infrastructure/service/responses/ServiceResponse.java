/*
 * Contract for responses that report an error code and a description, both as strings.
 */
package com.zallato.reader.infrastructure.service.responses;

public interface ServiceResponse {
	String getErrorCode();
	String getDescription();
}
