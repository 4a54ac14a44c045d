/*
 * Keeps one resource manager per document path in a static map that is created lazily. Each
 * manager owns a keyed collection that hands out shared resource instances by catalog and name.
 * managerWithPath returns the existing manager for a path or creates and registers one. The static
 * removeAllObjects empties that manager's collection and drops it from the map, so a later request
 * for the same path builds a fresh manager.
 */
package com.zallato.reader.model.book.core;

import java.util.HashMap;

class QPResourceManager {
	/**
	 * Null until the first managerWithPath call. It is keyed by the exact path string, so two
	 * spellings of one path get separate managers.
	 */
	static HashMap<String, QPResourceManager> ManagerMap = null;
	
	private String path;
	QPResourceCollection resources;
	
	QPResourceManager(String path)
	{
		 setPath(path);
		 // The collection is given this manager, which resources pick up when they are added to
		 // it.
		 resources = new QPResourceCollection(this);
	}
	
	void removeAllObjects()
	{
		resources.removeAll(resources);
	}
	
	/**
	 * Returns the resource already stored under the new resource's key, its catalog and name, if
	 * there is one, so repeated requests share one instance.
	 */
	QPResource resourceWithName(String name,String catalog)
	{
		// A new resource is built only to compute the lookup key. If a match already exists, this
		// object is discarded.
		QPResource newResource = QPResource.resourceWithName(name, catalog);
		QPResource resource = (QPResource) resources.objectByKey(newResource.getKey());
		if (resource == null)
		{
			resources.add(newResource);
			resource = newResource;
		}
		return resource;
	}
	
	static QPResourceManager managerWithPath(String path)
	{
		if (ManagerMap == null) {
			ManagerMap = new HashMap<String, QPResourceManager>();
		}
		QPResourceManager manager = ManagerMap.get(path);
		if(manager != null)
		{
			return manager;
		}
		else {
			QPResourceManager newManager = new QPResourceManager(path);
			ManagerMap.put(path, newManager);
			return newManager;
		}
	}
	
	static void removeAllObjects(String path)
	{
		// Does nothing if no manager was ever created or none exists for this path.
		if (ManagerMap != null) {
			QPResourceManager qpResourceManager =ManagerMap.get(path);
			if (qpResourceManager!=null) {
				qpResourceManager.removeAllObjects();
				ManagerMap.remove(path);
				
			}
		}
	}

	String getPath() {
		return path;
	}

	void setPath(String path) {
		this.path = path;
	}
}
