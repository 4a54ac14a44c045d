/*
 * Caches one context per overlay. contextForOverlay returns the context stored for an overlay
 * already seen, and otherwise builds one chosen by the overlay's type name and stores it. contexts
 * and overlays are parallel lists, so the entry at an index in one belongs to the entry at the
 * same index in the other; removeAllContexts clears both together. defaultManager gives a shared
 * instance created on first use.
 */
package com.zallato.reader.view.book.share;

import android.annotation.SuppressLint;

import com.zallato.reader.model.book.core.QPOverlay;
import com.zallato.reader.view.book.overlay.QPAudioOverlayContext;
import com.zallato.reader.view.book.overlay.QPCoverVideoOverlayContext;
import com.zallato.reader.view.book.overlay.QPHtmlWidgetOverlayContext;
import com.zallato.reader.view.book.overlay.QPLinkOverlayContext;
import com.zallato.reader.view.book.overlay.QPScrollImageOverlayContext;
import com.zallato.reader.view.book.overlay.QPSlideShowOverlayContext;
import com.zallato.reader.view.book.overlay.QPVideoOverlayContext;

import java.util.ArrayList;

public class QPOverlayContextManager
{

	/**
	 * Kept parallel to overlays; both lists must be changed together to keep indexes matching.
	 */
	public ArrayList<QPOverlayContext> contexts;
	public ArrayList<QPOverlay>  overlays;
	static QPOverlayContextManager DefaultManager = null;
	
	public QPOverlayContextManager() 
	{
		this.contexts = new ArrayList<QPOverlayContext>();
		this.overlays = new ArrayList<QPOverlay>();
	}
	
	public void removeAllContexts() 
	{
		this.contexts.clear();
		this.overlays.clear();
	}
	
	@SuppressLint("DefaultLocale")
	public QPOverlayContext contextForOverlay(QPOverlay overlay) 
	{
		QPOverlayContext context=null;		
		// Lookup uses contains and indexOf, so overlays match by equals and the search is linear
		// in the number of cached overlays.
		if (this.overlays.contains(overlay)) 
		{
			context =  this.contexts.get(this.overlays.indexOf(overlay));
		}else {
		       // The type is lowercased before each comparison, so "SlideShow" and "slideshow"
		       // pick the same class; unmatched types get the base QPOverlayContext.
		       if (overlay.getType().toLowerCase().equals("link"))
		       {
		    	   context= new QPLinkOverlayContext(overlay);
		       }
		       else if (overlay.getType().toLowerCase().equals("slideshow")) 
		       {
		    	   context= new QPSlideShowOverlayContext(overlay);
		       }
		       else if (overlay.getType().toLowerCase().equals("video"))
		       {
		    	   context= new QPVideoOverlayContext(overlay);
		       }
		       else if (overlay.getType().toLowerCase().equals("htmlwidget"))
		       {
		    	   context= new QPHtmlWidgetOverlayContext(overlay);
		       }else if (overlay.getType().toLowerCase().equals("scrollimage"))
		       {
		    	   context= new QPScrollImageOverlayContext(overlay);
		       }else if (overlay.getType().toLowerCase().equals("audio"))
		       {
		    	   context= new QPAudioOverlayContext(overlay);
		       }
		    else if (overlay.getType().toLowerCase().equals("covervideo"))
		    {
			   context= new QPCoverVideoOverlayContext(overlay);
		    }
		       else
                  {
                    context=new QPOverlayContext(overlay);
                  }
               
               if (context!=null) 
               {
                    this.contexts.add(context);
                    this.overlays.add(overlay);
               }
		}
		return context;
	}
	
	public static QPOverlayContextManager defaultManager() 
	{
		// Created on the first call and reused by every later call.
		if (DefaultManager==null) 
		{
			DefaultManager = new QPOverlayContextManager();
		}
		return DefaultManager;
	}
	
}
