/*
 * Represents one file resource, identified by a catalog followed by a name. Its key is those two
 * strings joined, so a keyed resource collection can find it again. When it joins a resource
 * collection it records that collection's manager, and it clears the manager when removed from any
 * collection. Availability is judged by whether a file exists at the absolute URL.
 */
package com.zallato.reader.model.book.core;

import java.io.File;

public class QPResource extends QPObject {
	private String name;
	private String catalog;
	private QPResourceManager manager;
	private String absoluteURL;
	
	QPResource(String name,String catalog)
	{
		setName(name);
		setCatalog(catalog);
		// The key is fixed once, at construction. Calling setName or setCatalog later does not
		// change the key the collection looks it up by.
		setKey(relativeURL());
	}
	
	boolean isAvailable()
	{
		// Returns false while no absolute URL has been set. Otherwise it checks the file system
		// each time it is called.
		return (getAbsoluteURL() == null) ? false : (new File(getAbsoluteURL())).exists();
	}
	
	private String relativeURL()
	{
		// Plain concatenation with no separator added. For example, catalog "img/" and name
		// "a.png" give "img/a.png", but catalog "img" gives "imga.png".
		return getCatalog() + getName();
	}
	
	@Override
	void didAddIntoCollection(QPCollection collection) {
		// Only resource collections carry a manager; joining any other collection leaves the
		// current manager unchanged.
		if (collection instanceof QPResourceCollection)
			setManager(((QPResourceCollection)collection).getManager());
	}

	@Override
	void didRemoveFromCollection(QPCollection collection) {
		setManager(null);
	}

	static QPResource resourceWithName(String name,String catalog)
	{
		return new QPResource(name, catalog);
	}
	
	public String getName() {
		return name;
	}

	void setName(String name) {
		this.name = name;
	}

	public String getCatalog() {
		return catalog;
	}

	void setCatalog(String catalog) {
		this.catalog = catalog;
	}

	public QPResourceManager getManager() {
		return manager;
	}

	void setManager(QPResourceManager manager) {
		this.manager = manager;
	}

	public String getAbsoluteURL() {
		return absoluteURL;
	}

	void setAbsoluteURL(String absoluteURL) {
		this.absoluteURL = absoluteURL;
	}

	public String getKey() {
		return key;
	}

	void setKey(String key) {
		this.key = key;
	}
}
