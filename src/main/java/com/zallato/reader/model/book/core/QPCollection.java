/*
 * Generic list with an optional key index: when hasKey is set, added elements also go into a map
 * keyed by QPObject.key; otherwise key lookups scan the list. Keys are read by casting elements to
 * QPObject, so elements must be QPObject subclasses. Links to an owner, outline parent, page,
 * resource manager or document are kept for subclasses and set only through package-private
 * setters.
 */
package com.zallato.reader.model.book.core;

import java.util.ArrayList;
import java.util.HashMap;

public class QPCollection<T> {

	private static final long serialVersionUID = 1L;

	public ArrayList<T> objects;

	private HashMap<String, T> objectMap;

	private boolean hasKey;

	private Object owner;

	private QPOutline parent;

	private QPPage page;

	private QPResourceManager manager;

	private QPDocument document;

	public QPCollection(boolean hasKey) {
		this.hasKey = hasKey;
		objects = new ArrayList<T>();
		objectMap = new HashMap<String, T>();
	}

	public QPCollection(Object object) {
		setOwner(object);
		this.hasKey = false;
		objects = new ArrayList<T>();
		objectMap = new HashMap<String, T>();
	}

	public void sort() {

	}

	/**
	 * Keyed collections answer from the map. Unkeyed ones return the first element whose key
	 * equals the argument, or null, and an element with a null key throws NullPointerException.
	 */
	public T objectByKey(String key) {
		if (!this.hasKey) {
			for (T object : objects) {
				if ( ((QPObject) object).key.equals(key)) {
					return object;
				}
			}
			return null;
		} else {
			return objectMap.get(key);
		}
	}

	/**
	 * Null is rejected with false. In a keyed collection, a second object with the same key stays
	 * in the list but replaces the first one in the map.
	 */
	@SuppressWarnings("unchecked")
	public boolean add(QPObject object) {
		boolean retValue = false;
		if (object == null) {
			retValue = false;
		} else {
			objects.add((T) object);
			if (hasKey) {
				objectMap.put(object.key, (T) object);
			}
			retValue = true;
		}
		return retValue;
	}

	/**
	 * An empty collection yields null, but an out-of-range index on a non-empty one throws
	 * IndexOutOfBoundsException.
	 */
	public T get(int index) {
		return objects.size() > 0 ? objects.get(index) : null;
	}

	public int indexOf(QPObject object) {
		return objects.indexOf(object);
	}

	public boolean isEmpty() {
		return objects.isEmpty();
	}

	public void removeAll(QPCollection collection) {
		objects.removeAll(collection.objects);
		if (hasKey) {
			for (Object object : collection.objects) {
				 objectMap.remove(((QPObject) object).key);
			}
		}
	}

	public int size() {
		return objects.size();
	}

	public Object getOwner() {
		return owner;
	}

	void setOwner(Object owner) {
		this.owner = owner;
	}

	public QPResourceManager getManager() {
		return manager;
	}

	void setManager(QPResourceManager manager) {
		this.manager = manager;
	}

	public QPOutline getParent() {
		return parent;
	}

	void setParent(QPOutline parent) {
		this.parent = parent;
	}

	public QPPage getPage() {
		return page;
	}

	void setPage(QPPage page) {
		this.page = page;
	}

	public QPDocument getDocument() {
		return document;
	}

	void setDocument(QPDocument document) {
		this.document = document;
	}

}
