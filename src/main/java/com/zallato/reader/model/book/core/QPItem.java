/*
 * Value node of a property: a type tag plus slots for a string, reference, array or dictionary.
 * The concrete subclass made by itemByType fills the container slot it needs.
 */
package com.zallato.reader.model.book.core;

public class QPItem extends QPObject {

	public QPPropertyDictionary dictionary; 

	private QPItemType type;

	private String string;

	private QPReference reference;

	private QPItemCollection array;

	private QPObject owner;
	
	QPItem (QPItemType type) {
		this.setType(type); 
	}

	boolean isBasic() {
		return false;
	}

	boolean isContainer() {
		return false;
	}
	
	void didAddIntoCollection(QPCollection collection) {
		
	}
	
	/**
	 * Only removal clears the owner; adding leaves it unchanged.
	 */
	void didRemoveFromCollection(QPCollection collection) {
		setOwner(null);
	  }

	/**
	 * Each of the four QPItemType values has a case, so a non-null type always yields an item. A
	 * null type makes the switch throw NullPointerException.
	 */
	static QPItem itemByType(QPItemType type) {
		QPItem item = null;
	    switch (type) {
	    	case QPItemArray:
	    		item = new QPArrayItem();
	    		break;
	    	case QPItemString:
	    		item = new QPStringItem();
	    		break;
	    	case QPItemReference:
	    		item = new QPReferenceItem();
	        break;
	    	case QPItemDictionary:
	    		item = new QPDictionaryItem();
	      break;
	  }

		return item;
	}

	public QPItemType getType() {
		return type;
	}

	void setType(QPItemType type) {
		this.type = type;
	}

	public QPObject getOwner() {
		return owner;
	}

	void setOwner(QPObject owner) {
		this.owner = owner;
	}

	public String getString() {
		return string;
	}

	void setString(String string) {
		this.string = string;
	}

	public QPReference getReference() {
		return reference;
	}

	void setReference(QPReference reference) {
		this.reference = reference;
	}

	public QPItemCollection getArray() {
		return array;
	}

	void setArray(QPItemCollection array) {
		this.array = array;
	}
}
