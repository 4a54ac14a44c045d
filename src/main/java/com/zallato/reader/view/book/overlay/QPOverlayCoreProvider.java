/*
 * Maps each overlay type name to the fully qualified class name of the QPOverlayFactory for that
 * type, which builds the type's context and controller. The result is class names, not factory
 * objects. For example, "text" maps to QPPopupTextFactory and "link" maps to QPLinkOverlayFactory.
 */
package com.zallato.reader.view.book.overlay;

import com.zallato.reader.view.book.share.QPOverlayProvider;

import java.util.HashMap;

public class QPOverlayCoreProvider implements QPOverlayProvider{

	HashMap<String, String> factory ;

	public QPOverlayCoreProvider()
	{
		factory = new HashMap<String, String>();
	}
	
	@Override
	public HashMap<String, String> factoryClasses() 
	{
		// The map is filled again on every call. Re-putting the same keys stores equal values, so
		// each call returns the same thirteen entries in the same shared map.
		factory.put("popup", QPPopupFactory.class.getName());
		factory.put("button", QPButtonFactory.class.getName());
		factory.put("slideAnimation", QPSlideAnimationFactory.class.getName());
		factory.put("coverVideo", QPCoverVideoFactory.class.getName());
		factory.put("text", QPPopupTextFactory.class.getName());
		factory.put("image", QPImageFactory.class.getName());
		factory.put("link", QPLinkOverlayFactory.class.getName());
		factory.put("slideshow", QPSlideShowFactory.class.getName());
		factory.put("video", QPVideoFactory.class.getName());
		factory.put("htmlWidget", QPHtmlWidgetOverlayFactory.class.getName());
		factory.put("webView", QPWebFactory.class.getName());
		factory.put("scrollImage", QPScrollImageFactory.class.getName());
		factory.put("audio", QPAudioFactory.class.getName());
		
		return factory;
	}

}
