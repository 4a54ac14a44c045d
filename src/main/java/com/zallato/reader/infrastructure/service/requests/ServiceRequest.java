/*
 * Contract for requests that render themselves as JSON.
 */
package com.zallato.reader.infrastructure.service.requests;

public interface ServiceRequest {
	public String getJson();
	/**
	 * Object's public toString already satisfies this, so implementers need not override it.
	 */
	public abstract String toString();
}
