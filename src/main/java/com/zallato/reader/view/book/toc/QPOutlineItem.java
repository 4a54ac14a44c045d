/*
 * Builds a flat outline entry from a QPPageOutline: it copies the label and description when they
 * are present, takes the page number from the page reference's context, and reads a thumbnail
 * resource name when a "thumbnail" property exists.
 */
package com.zallato.reader.view.book.toc;

import com.zallato.reader.model.book.core.QPPageOutline;
import com.zallato.reader.model.book.core.QPProperty;
import com.zallato.reader.model.book.core.QPReferenceContext;

public class QPOutlineItem {
	public String title;
	public int page;
	public int level;
	public String desc;
	public String thumbnailResource;

	static QPOutlineItem parseOutline(QPPageOutline outline) {
		QPOutlineItem result = new QPOutlineItem();
		if (outline.getLabel() != null) {
			result.title = outline.getLabel();
		}
		if (outline.getDesc() != null) {
			result.desc = outline.getDesc();
		}
		// Casts the reference context to QPReferenceContext to read pageNumber; a context of
		// another type throws ClassCastException.
		result.page = ((QPReferenceContext) outline.getPageReference().context).pageNumber;
		if (outline.properies != null && outline.properies.objectByKey("thumbnail") != null) {
			QPProperty property = outline.properies.objectByKey("thumbnail");
			result.thumbnailResource = property.item.getReference().context.getResourceName();
		}
		return result;
	}
}
