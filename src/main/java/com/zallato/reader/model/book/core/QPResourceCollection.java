/*
 * A keyed collection of resources tied to one resource manager. The manager constructor turns the
 * key map on so resources can be found by key.
 */
package com.zallato.reader.model.book.core;

public class QPResourceCollection extends QPCollection {
	QPResourceManager qpResourceManager;
	
	public QPResourceCollection(boolean enableKeyMap) {
		super(enableKeyMap);
	}
	
	public QPResourceCollection(QPResourceManager manager){
		super(true);
		this.qpResourceManager = manager;
		setManager(manager);
	}
}
