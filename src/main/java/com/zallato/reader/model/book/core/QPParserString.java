/*
 * Parser state for a string element: on its own start tag it creates a string item whose value
 * begins as an empty string.
 */
package com.zallato.reader.model.book.core;

class QPParserString extends QPParserState
{
	public QPParserString()
	{
		super(QPStateType.QPStateString);
	}
	
	protected void didStartElement(String elementName)
	{
		if (elementName.equals(getElementName()))
		{
			setResult(QPItem.itemByType(QPItemType.QPItemString));
			((QPItem)getResult()).setString("");
		}
	}
}
