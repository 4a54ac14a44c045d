/*
 * A reference of the resource type that holds the resource it points to. Updating from a provider
 * does nothing here, so the resource changes only through setResource.
 */
package com.zallato.reader.model.book.core;

public class QPResourceReference extends QPReference {
	private QPResource resource;
	QPResourceReference(QPReferenceType type) {
		super(type);
	}
	
	QPResourceReference() {
		super(QPReferenceType.QPReferenceResource);
	}
	
	void updateByProvider(Object provider) {
	}
	
	public QPResource getResource() {
		return resource;
	}
	
	void setResource(QPResource resource) {
		this.resource = resource;
	}
}
