/*
 * Wraps two server-info calls: each one fills a ServerInfoServiceRequest and posts it through
 * ServiceCallUtil.sendRequest, which parses the reply as a ServerInfoServiceResponse.
 */
package com.zallato.reader.infrastructure.service;

import com.zallato.reader.infrastructure.service.requests.ServerInfoServiceRequest;
import com.zallato.reader.infrastructure.service.responses.ServerInfoServiceResponse;

public final class SystemService {
	
    /**
     * The constructor is private because the class offers only static methods.
     */
    private SystemService() {
	}
	
	public static ServerInfoServiceResponse getServerInfo(String deviceID, String catalogID) throws ServiceException {
		ServerInfoServiceRequest serverInfoServiceRequest = new ServerInfoServiceRequest();
		serverInfoServiceRequest.setDeviceID(deviceID);
		serverInfoServiceRequest.setCatalogID(catalogID);
		ServerInfoServiceResponse serverInfoServiceResponse = (ServerInfoServiceResponse) ServiceCallUtil.sendRequest(ServiceCallUtil.serverInfoUrl, serverInfoServiceRequest, ServerInfoServiceResponse.class);
		return serverInfoServiceResponse;
	}
	
	/**
	 * This reuses the server-info request type with an added messageID, but posts it to the
	 * message endpoint. A ServiceException from the call passes through unchanged, and a null
	 * reply is returned as null.
	 */
	public static ServerInfoServiceResponse getBulletinMessageList(String deviceID, String catalogID, String messageID) throws ServiceException {
		ServerInfoServiceRequest serverInfoServiceRequest = new ServerInfoServiceRequest();
		serverInfoServiceRequest.setDeviceID(deviceID);
		serverInfoServiceRequest.setCatalogID(catalogID);
		serverInfoServiceRequest.setMessageID(messageID);
		ServerInfoServiceResponse serverInfoServiceResponse = (ServerInfoServiceResponse) ServiceCallUtil.sendRequest(ServiceCallUtil.getMessageUrl, serverInfoServiceRequest, ServerInfoServiceResponse.class);
		return serverInfoServiceResponse;
	}

}
