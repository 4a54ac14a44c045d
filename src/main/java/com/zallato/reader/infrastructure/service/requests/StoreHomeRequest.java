/*
 * Request body for the store home page; it sends only the base request fields.
 */
package com.zallato.reader.infrastructure.service.requests;

public class StoreHomeRequest extends BaseServiceRequest {

	
	public StoreHomeRequest() {
		super();
		
	}

}
