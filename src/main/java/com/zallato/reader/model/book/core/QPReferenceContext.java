/*
 * Describes where a reference points: its type plus a catalog, resource name, page number and
 * overlay name, each null or 0 until set. contextByType returns a subclass for each of the three
 * types, while the constructor takes the type directly.
 */
package com.zallato.reader.model.book.core;

public class QPReferenceContext
{
	private QPReferenceType type;
	private String catalog;
	private String resourceName;
	/**
	 * Public and defaulting to 0, unlike the other fields, which use accessors.
	 */
	public int pageNumber = 0;
	private String overlayName;
	
	QPReferenceContext(QPReferenceType type)
	{
		this.setType(type);
	}
	
	static QPReferenceContext contextByType(QPReferenceType type)
	{
		QPReferenceContext result = null;
		
		switch(type)
		{
			case QPReferencePage:
				
				result = new QPPageReferenceContext();
				break;
				
			case QPReferenceOverlay:
				
				result = new QPOverlayReferenceContext();
				break;
				
			case QPReferenceResource:
				
				result = new QPResourceReferenceContext();
				break;
				
			default:
				break;
		}
		return result;
	}

	public QPReferenceType getType() {
		return type;
	}

	void setType(QPReferenceType type) {
		this.type = type;
	}

	public String getCatalog() {
		return catalog;
	}

	void setCatalog(String catalog) {
		this.catalog = catalog;
	}

	public String getResourceName() {
		return resourceName;
	}

	void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}

	public String getOverlayName() {
		return overlayName;
	}

	void setOverlayName(String overlayName) {
		this.overlayName = overlayName;
	}
}
