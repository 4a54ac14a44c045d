package com.zallato.reader.view.book.share;

/**
 * The declaration order is significant: QPOverlayContext maps position names to these constants by
 * index, so reordering or inserting changes which name maps to which value.
 */
public enum QPPositionType 
{

	/* Out of the Page */
	OUT_OF_PAGE, 
	/* Inside the overlay itself */
	INSIDE_OVERLAY, 
	/* Here is the whole page bounds as layer */
	TOP_OF_CONTENT_ROOT, 
	/* Here is the whole overlay bounds as layer */
	TOP_OF_OVERLAY_ROOT, 
	/* Here is the overlay moved in page space */
	INSIDE_CONTENT_ROOT, 
	/* Here is the overlay moved in overlay space */
	INSIDE_OVERLAY_ROOT;

	
}
