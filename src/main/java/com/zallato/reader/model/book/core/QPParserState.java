/*
 * Base parser state: each state has a type, the element name looked up for that type, a result
 * object and a list of references. A parent pushes a child through the parser, and the child
 * builds its result from start and end events. mergeResult then folds the child's references into
 * the parent before subclasses take the child's result. Concrete states are created by reflection
 * from the class name for a type.
 */
package com.zallato.reader.model.book.core;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

class QPParserState
{
	private QPStateType type;
	private String elementName;
	private ArrayList<QPReference> references;
	private Object result;
	
	protected QPParser parser;
	
	/**
	 * Leaves type, element name and reference list unset; only the typed constructor fills them.
	 */
	protected QPParserState()
	{
	}
	
	protected QPParserState(QPStateType type)
	{
		setType(type);
		setReferences(new ArrayList<QPReference>());
		setElementName(QPParser.elementNameByType(this.getType()));
	}
	
	void mergeResult(QPParserState state)
	{
		if(!state.getReferences().isEmpty())
		{
			getReferences().addAll(state.getReferences());
		}
	}
	
	void parser(XmlPullParser parser, String elementName, String namespaceURI, String name) 
	{
		// The state pops itself only when it is the parser's current state and the closing tag is
		// its own element, so end tags of other elements leave it in place.
		if (this.parser.current == this && elementName.equals(this.getElementName())) 
		{
			this.parser.popState(elementName);
		}
	}
	
	static QPParserState stateWithType(QPStateType type)
	{
		QPParserState state = null;
		
		try {
			// Needs a public no-argument constructor for a class in this package; any reflection
			// failure is printed and null is returned.
			state = (QPParserState) Class.forName("com.zallato.reader.model.book.core." + QPParser.classNameByType(type)).getConstructor().newInstance();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		return state;
	}
	
	protected void didStartElement(String elementName)
	{
	}

	protected void didEndElement(String elementName)
	{
	}
	
	QPStateType getType() {
		return type;
	}

	void setType(QPStateType type) {
		this.type = type;
	}

	String getElementName() {
		return elementName;
	}

	void setElementName(String elementName) {
		this.elementName = elementName;
	}

	ArrayList<QPReference> getReferences() {
		return references;
	}

	void setReferences(ArrayList<QPReference> references) {
		this.references = references;
	}

	protected Object getResult() {
		return result;
	}

	protected void setResult(Object result) {
		this.result = result;
	}
}
