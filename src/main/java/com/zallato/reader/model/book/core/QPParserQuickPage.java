/*
 * Parser state for the root element: it pushes child states for the page, overlay, page outline,
 * overlay outline and property lists and keeps each merged child result in a field. On its end
 * event it assembles a QPDocument from those fields. Pages and outlines are sorted first, overlays
 * are attached to pages by index, and outlines are nested by parent number.
 */
package com.zallato.reader.model.book.core;

class QPParserQuickPage extends QPParserState
{
	/**
	 * Child list results, set in mergeResult; each stays null if its list never appeared, and
	 * every build step skips a null list.
	 */
	QPPageProxyCollection<QPPageProxy> pages;
	QPOverlayProxyCollection<QPOverlayProxy> overlays;
	QPPropertyCollection<QPProperty> properties;
	QPOutlineProxyCollection<QPOutlineProxy> pageOutlines;
	QPOutlineProxyCollection<QPOutlineProxy> overlayOutlines;
	
	public QPParserQuickPage(QPStateType type)
	{
		super(type);
	}

	void buildPages()
	{
		if (pages != null)
		{
			// Sorting before adding makes the document's page positions follow sort order, which
			// buildOverlays relies on when it looks pages up by index.
			pages.sort();
			for (QPObject object : pages.objects)
			{
				QPPageProxy proxy = (QPPageProxy) object;
				((QPDocument)getResult()).getPages().add(proxy.getPage());
			}
		}
	}
	
	void buildOverlays()
	{
		if (overlays != null)
		{
			for (QPObject object : overlays.objects)
			{
				QPOverlayProxy proxy = (QPOverlayProxy) object;
				// The page index is a position in the already built page list, so buildPages must
				// run first; an overlay with index 2 lands on the third page after sorting.
				QPPage page = ((QPDocument)getResult()).getPages().get(proxy.getPageIndex());
				page.getOverlays().add(proxy.getOverlay());
			}
			
			for (QPObject object : ((QPDocument)getResult()).getPages().objects)
			{
				QPPage page = (QPPage) object;
				// Overlays are sorted per page only after all are added, so their order in the
				// file does not matter.
				page.getOverlays().sort();
			}
		}
	}
	
	void buildProperties()
	{
		if (properties != null)
		{
			for (QPObject object : properties.objects)
			{
				QPProperty property = (QPProperty)object;
				((QPDocument)getResult()).properies.add(property);
			}
		}
	}
	
	void buildPageOutlines()
	{
		if (pageOutlines != null)
		{
			pageOutlines.sort();
			for (QPObject object : pageOutlines.objects)
			{
				QPOutlineProxy proxy = (QPOutlineProxy) object;
					
				// A parent number of 0 marks a top-level outline entry.
				if (proxy.getParent() == 0)
				{
					((QPDocument)getResult()).getPageOutline().outlines.add(proxy.getOutline());
				}
				else
				{
					int parentNum = proxy.getParent();
					// The parent is found by a linear scan on entry numbers and the first match
					// wins; an entry whose parent number matches nothing is attached nowhere.
					for (int i=0; i<pageOutlines.size(); i++)
					{
						QPOutlineProxy parentTemp = pageOutlines.get(i);
						if (parentTemp.getNumber() == parentNum)
						{
							parentTemp.getOutline().outlines.add(proxy.getOutline());
							break;
						}
					}
				}
			}
		}
	}
	
	void buildOverlayOutlines()
	{
		if (overlayOutlines != null)
		{
			overlayOutlines.sort();
			for (QPObject object : overlayOutlines.objects)
			{
				QPOutlineProxy proxy = (QPOutlineProxy) object;
				if (proxy.getParent() == 0)
				{
					((QPDocument)getResult()).getOverlayOutline().outlines.add(proxy.getOutline());
				}
				else
				{
					// As for page outlines, the parent is found by its number.
					for (int i=0; i<overlayOutlines.size(); i++)
					{
						QPOutlineProxy parent = overlayOutlines.get(i);
						if (parent.getNumber() == proxy.getParent())
						{
							parent.getOutline().outlines.add(proxy.getOutline());
							break;
						}
					}
				}
			}
		}
	}
	
	void buildReferences()
	{
		for (QPReference reference : getReferences())
		{
			((QPDocument)getResult()).references.add(reference);
		}
		((QPDocument)getResult()).updateReferences();
	}
	
	public QPParserQuickPage()
	{
		super(QPStateType.QPStateQuickPage);
	}
	
	void mergeResult(QPParserState state)
	{
		// The base class merges references first; a second list of the same type replaces the
		// first.
		super.mergeResult(state);
		
		if (state.getType() == QPStateType.QPStatePageList)
		{
			pages = (QPPageProxyCollection) state.getResult();
		}
		else if (state.getType() == QPStateType.QPStateOverlayList)
		{
			overlays = (QPOverlayProxyCollection) state.getResult();
		}
		else if (state.getType() == QPStateType.QPStatePageOutlineList)
		{
			pageOutlines = (QPOutlineProxyCollection) state.getResult();
		}
		else if (state.getType() == QPStateType.QPStateOverlayOutlineList)
		{
			overlayOutlines = (QPOutlineProxyCollection) state.getResult();
		}
		else if (state.getType() == QPStateType.QPStatePropertyList)
		{
			properties = (QPPropertyCollection) state.getResult();
		}
	}
	
	public void didStartElement(String elementName)
	{
		// The root's own tag and unknown tags are ignored; a known list tag pushes its state and
		// replays the start event so the child creates its result.
		if (!elementName.equals(this.getElementName()))
		{
			if (elementName.equals(QPParser.elementNameByType(QPStateType.QPStatePageList)))
			{
				QPParserState state = parser.pushStateByType(QPStateType.QPStatePageList, elementName);
				state.didStartElement(elementName);
			}
			else if (elementName.equals(QPParser.elementNameByType(QPStateType.QPStateOverlayList)))
			{
				QPParserState state = parser.pushStateByType(QPStateType.QPStateOverlayList, elementName);
				state.didStartElement(elementName);
			}
			else if (elementName.equals(QPParser.elementNameByType(QPStateType.QPStatePageOutlineList)))
			{
				QPParserState state = parser.pushStateByType(QPStateType.QPStatePageOutlineList, elementName);
				state.didStartElement(elementName);
			}
			else if (elementName.equals(QPParser.elementNameByType(QPStateType.QPStateOverlayOutlineList)))
			{
				QPParserState state = parser.pushStateByType(QPStateType.QPStateOverlayOutlineList, elementName);
				state.didStartElement(elementName);
			}
			else if (elementName.equals(QPParser.elementNameByType(QPStateType.QPStatePropertyList)))
			{
				QPParserState state = parser.pushStateByType(QPStateType.QPStatePropertyList, elementName);
				state.didStartElement(elementName);
			}
		}
	}
	
	public void didEndElement(String elementName)
	{
		// Building happens only here, after all child lists are merged; overlays index into pages,
		// so pages come first, and references come last, followed by updateReferences.
		setResult(new QPDocument(QPParser.getInstance().path));
		buildPages();
		buildOverlays();
		buildProperties();
		buildPageOutlines();
		buildOverlayOutlines();
		buildReferences();
		
		super.didEndElement(elementName);
		
	}
}
