package com.zallato.reader.infrastructure.service;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zallato.reader.infrastructure.service.responses.ServiceResponse;

/**
 * Maps a reply's JSON onto its response class.
 */
class JsonParser {

	/**
	 * Returns null for an empty body; malformed JSON throws ServiceException XML_PARSING_ERROR.
	 */
	static ServiceResponse parse(String json, Class clazz) throws ServiceException {
		try {
			// Only JsonSyntaxException is mapped here. The raw cast needs clazz to implement
			// ServiceResponse, or it throws ClassCastException.
			return (ServiceResponse) new Gson().fromJson(json, clazz);
		} catch (JsonSyntaxException e) {
			throw new ServiceException(e, ServiceException.XML_PARSING_ERROR);
		}
	}
}
