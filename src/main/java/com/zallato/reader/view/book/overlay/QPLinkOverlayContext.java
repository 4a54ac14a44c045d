/*
 * Parses a link overlay's linkType and linkTo properties when constructed, into the type and
 * linkTo fields that the link controller reads on each tap. The type name is matched by its
 * position in linkTypes and turned into the LinkType constant at the same ordinal, so the two must
 * stay in the same order.
 */
package com.zallato.reader.view.book.overlay;

import com.zallato.reader.model.book.core.QPOverlay;
import com.zallato.reader.model.book.core.QPProperty;
import com.zallato.reader.view.book.share.QPOverlayContext;

import java.util.Arrays;
import java.util.List;

public class QPLinkOverlayContext extends QPOverlayContext {
	
	protected static final String PropertyLinkType = "linkType";
	protected static final String PropertyLinkTo = "linkTo";
	

	public String linkTo;
	public LinkType type;
	
	/**
	 * The position here is the LinkType ordinal: "page" is 0 and maps to PAGE_TYPE, "web" is 1 and
	 * maps to WEB_TYPE.
	 */
	static String[] linkTypes = { "page","web"};
    static List<String> PositionLinkTypes = null;
    
    @Override
    public int positionByName(String name)
    {
    	// The list is built lazily on the first lookup and then shared by every instance, since
    	// the field is static.
    	if(PositionLinkTypes == null)
    		PositionLinkTypes = Arrays.asList(linkTypes);
    	int i = PositionLinkTypes.indexOf(name);
    	return i;
    }
    
	public enum LinkType
	{
		PAGE_TYPE,
		WEB_TYPE
	}

	public QPLinkOverlayContext(QPOverlay overlay) {
		super(overlay);
		this.setupLinkOverlay();
	}

	private void setupLinkOverlay()
	{
		// A missing linkType property, or one without a string, leaves type null.
		QPProperty property = this.overlay.properies.objectByKey(PropertyLinkType);
		if(property!= null && property.item.getString() != null)
		{
			// An unknown type name gives -1 from positionByName and leaves the type null, so a tap
			// does nothing.
			int position = this.positionByName(property.item.getString());
			if(position >= 0)
				this.type = LinkType.values()[position];
		}
		
		property = this.overlay.properies.objectByKey(PropertyLinkTo);
		if(property!= null && property.item.getString() != null)
		{
			this.linkTo = property.item.getString() ;
		}
	}
}
