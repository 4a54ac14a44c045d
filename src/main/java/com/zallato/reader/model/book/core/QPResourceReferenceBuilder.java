/*
 * Turns a resource reference context into a shared resource. It looks up the manager for the
 * provider's document path, then fetches or creates the resource for the context's name and
 * catalog.
 */
package com.zallato.reader.model.book.core;

public class QPResourceReferenceBuilder extends QPReferenceBuilder {

	QPResourceReferenceBuilder(QPReferenceType type) {
		// The type argument is ignored; this builder is always of the resource type.
		super(QPReferenceType.QPReferenceResource);
	}

	public QPResourceReferenceBuilder() {
		super(QPReferenceType.QPReferenceResource);
	}

	@Override
	QPResource referenceByContext(QPReferenceContext context) {
		// Returns null instead of failing when there is no provider or the context lacks a catalog
		// or a resource name.
		if(provider == null || context.getCatalog() == null || context.getResourceName() == null)
		{
			return null;
		}
		else {
			QPResourceManager manager = QPResourceManager.managerWithPath(provider.document.getPath());
			QPResource resource = manager.resourceWithName(context.getResourceName(), context.getCatalog());
			return resource;
		}
		
	}

}
