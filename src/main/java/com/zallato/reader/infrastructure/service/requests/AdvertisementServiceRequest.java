/*
 * Request body for an advertisement call, adding an identifier and a group identifier to the
 * fields every base request sends; both stay null until set.
 */
package com.zallato.reader.infrastructure.service.requests;

public class AdvertisementServiceRequest extends BaseServiceRequest {
	private String identifier;
	private String groupIdentifier;

	public String getGroupIdentifier() {
		return groupIdentifier;
	}

	public void setGroupIdentifier(String groupIdentifier) {
		this.groupIdentifier = groupIdentifier;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}
}
