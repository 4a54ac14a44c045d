/*
 * Request body for server information, naming a catalog ID and a message ID on top of the base
 * fields; either is left out of the JSON while null.
 */
package com.zallato.reader.infrastructure.service.requests;

public class ServerInfoServiceRequest extends BaseServiceRequest {

	private String catalogID;
	private String messageID;

	public String getCatalogID() {
		return catalogID;
	}

	public void setCatalogID(String catalogID) {
		this.catalogID = catalogID;
	}

	public String getMessageID() {
		return messageID;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

}
