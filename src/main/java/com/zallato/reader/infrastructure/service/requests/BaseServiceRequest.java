/*
 * Shared base of the request bodies: it carries the token, device ID, platform and master catalog
 * ID, and getJson turns the whole object, subclass fields included, into JSON with Gson. It
 * serializes once to compute the token, then serializes again so the output carries it.
 */
package com.zallato.reader.infrastructure.service.requests;

import com.google.gson.Gson;
import com.zallato.reader.infrastructure.App;
import com.zallato.reader.infrastructure.crypto.NativeAgent;

public class BaseServiceRequest implements ServiceRequest {

	private static final String REQUEST_KEY = "REQUEST_KEY_PLACEHOLDER";

	protected String token;
	protected String deviceID;
	protected String appplatform="android";
	protected String masterCatalogId;
	
	
	public BaseServiceRequest()
	{
		 // Read once at construction, so each request keeps the master catalog ID that was current
		 // when it was created.
		 this.masterCatalogId =  App.getStoreMasterCatalogID();
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	@Override
	public String getJson() {
		// Resetting to "" makes the first pass hold an empty token, not a hash left from an
		// earlier call.
		token = "";
		Gson gson = new Gson();
		String json = gson.toJson(this);
		// The token is a hash of the first 40 characters of the JSON plus the request key
		String s = json;
		// JSON of 40 characters or fewer is hashed whole; a 100-character JSON contributes only
		// its first 40.
		if (json.length() > 40) {
			s = json.substring(0, 40);
		}
		String s2 = s + REQUEST_KEY;
		String postString = NativeAgent.calcPlainHash(s2.getBytes());
		token = postString;
		// The hashed prefix came from the empty-token JSON, while the text returned here holds the
		// computed hash.
		json = gson.toJson(this);
		return json;
	}
}
