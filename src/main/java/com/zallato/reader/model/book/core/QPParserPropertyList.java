/*
 * Parser state for a property list element: its own start tag creates an empty property collection
 * with no owner. Each nested property element gets a pushed child state, and that child's property
 * is appended to the collection when it is merged back.
 */
package com.zallato.reader.model.book.core;

class QPParserPropertyList extends QPParserState
{
	public QPParserPropertyList()
	{
		super(QPStateType.QPStatePropertyList);
	}
	
	void mergeResult(QPParserState state)
	{
		super.mergeResult(state);
		
		if (state.getType() == QPStateType.QPStateProperty)
		{
			((QPPropertyCollection)getResult()).add(((QPProperty)state.getResult()));
		}
	}
	
	protected void didStartElement(String elementName)
	{
		if (elementName.equals(getElementName()))
		{
			setResult(QPPropertyCollection.collectionWithOwner(null));
		}
		else if (elementName.equals(QPParser.elementNameByType(QPStateType.QPStateProperty)))
		{
			QPParserState state = parser.pushStateByType(QPStateType.QPStateProperty, elementName);
			// The start event is replayed to the pushed child so it can create its own result.
			state.didStartElement(elementName);
		}
	}
}
