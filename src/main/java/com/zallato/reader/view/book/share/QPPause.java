/*
 * Describes a pause in auto-play. pauseWithItem reads the "at" and "continueAction" strings from
 * an item's dictionary and builds a pause only when both are present, returning null otherwise.
 * atPos holds the state index as text, which QPOverlayAutoRunner parses as an integer.
 */
package com.zallato.reader.view.book.share;

import com.zallato.reader.model.book.core.QPItem;
import com.zallato.reader.model.book.core.QPObject;
import com.zallato.reader.model.book.core.QPProperty;

public class QPPause  extends QPObject
{
	static final String PausePropertyAtPos="at";
	static final String PausePropertyContinAction="continueAction";
	public  String atPos;
	/**
	 * QPOverlayAutoRunner compares this with "tap" before a continue message resumes play.
	 */
	public  String continAction;
	public QPItem item;
	public QPOverlayContext context;
	
	static QPPause pauseWithItem(QPItem item)
	{
		QPPause pause=null;
	    QPProperty property= (QPProperty) item.dictionary.objectByKey(PausePropertyAtPos);
	    String atPos=property.item.getString();
	    if (atPos!=null) 
	    {
	        property= (QPProperty) item.dictionary.objectByKey(PausePropertyContinAction);
		    String continAction=property.item.getString();          
		    if (continAction!=null) 
		    {
		    	pause =new QPPause();
		    	pause.atPos=atPos;
		    	pause.continAction=continAction;
		    	pause.item=item;
			}
		}
	    return pause;
	}
	
	private QPPause() 
	{
		super();
	}
	
	private  QPPause(QPOverlayContext context) 
	{
		this.context=context;
	}
	QPPauseCollection collectionWithContext(QPOverlayContext context)
	{
		return new QPPauseCollection(context);
	}
}
