/*
 * Maps overlay type keys to factory class names and creates factories by reflection. factoryForKey
 * rebuilds FactoryMap from a new QPOverlayCoreProvider on every call, looks up the class name for
 * the key, and creates an instance with the no-argument constructor.
 */
package com.zallato.reader.view.book.share;

import android.util.Log;

import com.zallato.reader.view.book.overlay.QPOverlayCoreProvider;
import com.zallato.reader.view.book.overlay.QPOverlayFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class QPOverlayFactories
{
	static HashMap FactoryMap = null;
	
	private static void loadFactories()
	{
		if (FactoryMap == null)
		{
			ArrayList<QPOverlayProvider> providers = QPOverlayProviders.installedClasses();
			if (providers != null)
			{
				FactoryMap = new HashMap();
				for (QPOverlayProvider provider : providers)
				{
					HashMap factories = provider.factoryClasses();
					Set set = factories.keySet();
					for (Object key : set)
					{
						FactoryMap.put(factories.get(key), key);
					}
				}
			}
		}
	}

	public HashMap installedFactories()
	{
		loadFactories();
		return (HashMap)FactoryMap.clone();
	}

	public static QPOverlayFactory factoryForKey(String key)
	{
		QPOverlayProvider provider=new QPOverlayCoreProvider();
		FactoryMap = provider.factoryClasses();
		
		QPOverlayFactory factory = null;
		try 
		{
			// An unknown key gives a null class name, so the method returns a null factory.
			String className = (String)FactoryMap.get(key);
			Log.d(QPOverlayFactories.class.getName(),key+" className="+className+"for key"+key);
			if (className != null)
			{
				// Needs an accessible no-argument constructor; on a reflection failure the stack
				// trace is printed and null is returned.
				factory = (QPOverlayFactory)Class.forName(className).newInstance();
			}else{
				Log.d(QPOverlayFactories.class.getName(),key+" overlay didn't implement");
		    }
		} catch (InstantiationException e) 
		{
			e.printStackTrace();
		} catch (IllegalAccessException e) 
		{
			e.printStackTrace();
		} catch (ClassNotFoundException e) 
		{
			e.printStackTrace();
		}
		 

		return factory;
	}
}
