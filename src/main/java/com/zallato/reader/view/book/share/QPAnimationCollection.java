/*
 * Typed collection of QPAnimation objects keyed by any object; the static factory uses the overlay
 * context as the key.
 */
package com.zallato.reader.view.book.share;

import com.zallato.reader.model.book.core.QPCollection;

public class QPAnimationCollection extends QPCollection<QPAnimation> {

public QPOverlayContext context;

	
	public QPAnimationCollection(Object key) {
		super(key);
		
	}
	
	static QPAnimationCollection collectionWithContext(QPOverlayContext context){
		return new QPAnimationCollection(context);
	}
}
