/*
 * Holds the installed providers in a static list; installedClasses returns a copy, and
 * installClasses replaces the contents with the given list.
 */
package com.zallato.reader.view.book.share;

import java.util.ArrayList;

public class QPOverlayProviders
{

	 static ArrayList<QPOverlayProvider> Providers = null;

	 static  ArrayList<QPOverlayProvider> installedClasses()
	{
		return new ArrayList(Providers);
	}

	 void installClasses(ArrayList<QPOverlayProvider> classes)
	{
		if (Providers == null)
		{
			Providers = new ArrayList(classes);
		}
		Providers.clear();
		Providers.addAll(classes);
	}
}
