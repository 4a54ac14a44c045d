/*
 * Response with the server's date-time, the supported client version and a list of bulletin
 * messages.
 */
package com.zallato.reader.infrastructure.service.responses;

import com.zallato.reader.model.library.core.BulletinMessage;

import java.util.List;

public class ServerInfoServiceResponse extends
		BaseServiceResponse {

	/**
	 * The date-time and the client version both stay raw strings; nothing here parses or compares
	 * them, so callers must do that themselves.
	 */
	private String dateTime;
	private String supportedClientVer;
	private List<BulletinMessage> messageList;

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getSupportedClientVer() {
		return supportedClientVer;
	}

	public void setSupportedClientVer(String supportedClientVer) {
		this.supportedClientVer = supportedClientVer;
	}

	public List<BulletinMessage> getMessageList() {
		return messageList;
	}

	public void setMessageList(List<BulletinMessage> messageList) {
		this.messageList = messageList;
	}

}
