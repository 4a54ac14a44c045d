/*
 * SAX handler base that gathers each element's text and hands it to subclasses through two hooks.
 * On start it clears the buffer and runs the start hook with the attributes. On end it delivers
 * the buffered text, then runs the end hook with null attributes. The SAX methods are final, so
 * subclasses act only through these hooks.
 */
package com.zallato.reader.infrastructure.service.responses;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class BaseHandler extends DefaultHandler {
	
	private boolean mIsInTag = false;
	private StringBuilder mStringBuilder = new StringBuilder();
	
	@Override
	public final void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		mIsInTag = true;
		mStringBuilder.setLength(0);
		updateStateOnElement(localName, atts, true);
	}

	@Override
	public final void characters(char[] ch, int start, int length) {
		if (mIsInTag) {
			// SAX may split one element's text over several calls, so the pieces are appended.
			mStringBuilder.append(ch, start, length);
		}
	}
	
	@Override
	public final void endElement(String namespaceURI, String localName,
			String qName) throws SAXException {
		mIsInTag = false;
		// Text goes out before the end hook, so the subclass is still in the element's state when
		// it stores it. After a nested child ends, the parent's later text is skipped, and the
		// parent's end repeats the child's buffered text.
		updateStateOnCharactersInElement(mStringBuilder.toString());
		updateStateOnElement(localName, null, false);
	}
	
	protected abstract void updateStateOnCharactersInElement(String currentString);
	
	protected abstract void updateStateOnElement(String localName, Attributes atts, boolean isStartStatus);
	
}
