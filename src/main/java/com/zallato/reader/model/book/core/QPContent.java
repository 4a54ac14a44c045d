/*
 * Stores named values as properties whose items hold strings, references, arrays or dictionaries,
 * and offers typed getters and setters over them. Numbers and booleans are kept as text: the
 * setters write Integer.toString or Double.toString, and the getters parse that text back. The
 * getters return false, 0 or 0.0 when the property or its string is missing. Subclasses such as
 * overlays use these helpers with reserved property names.
 */
package com.zallato.reader.model.book.core;

class QPContent extends QPObject {


	public QPPropertyCollection<QPProperty> properies = QPPropertyCollection
			.<QPProperty> collectionWithOwner(this);


	private String desc;

	private String label;

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * Boolean.parseBoolean gives true only for "true" in any letter case; any other text, such as
	 * "1", gives false.
	 */
	public boolean getBooleanWithName(String name) {
		QPProperty property = properies.objectByKey(name);
		boolean retValue = false;
		if (property == null || property.item.getString() == null) {
			retValue = false;
		} else {
			retValue = Boolean.parseBoolean(property.item.getString());
		}
		return retValue;
	}

	public double getDoubleWithName(String name) {
		QPProperty property = properies.objectByKey(name);
		double retValue = 0.0;
		if (property == null || property.item.getString() == null) {
			retValue = 0.0;
		} else {
			// Unparseable text throws NumberFormatException instead of falling back to 0.0.
			retValue = Double.parseDouble(property.item.getString());
		}
		return retValue;
	}

	/**
	 * A value written by setDouble, such as 12.0 stored as "12.0", makes Integer.parseInt throw
	 * NumberFormatException. A value from setInteger, such as 3 stored as "3", reads back as 3.
	 */
	public int getIntegerWithName(String name) {
		QPProperty property = properies.objectByKey(name);

		int retValue = 0;
		if (property == null || property.item.getString() == null) {
			retValue = 0;
		} else {
			retValue = Integer.parseInt(property.item.getString());
		}
		return retValue;
	}

	/**
	 * Unlike the numeric getters, a property that exists but has a null string returns null.
	 */
	public String getStringWithName(String name) {
		QPProperty property = properies.objectByKey(name);

		String retString = null;
		if (property == null) {
			retString = null;
		} else {
			retString = property.item.getString();
		}
		return retString;
	}

	public QPReference getReferenceWithName(String name) {
		QPProperty property = properies.objectByKey(name);

		QPReference retReference = null;
		if (property == null) {
			retReference = null;
		} else {
			retReference = property.item.getReference();
		}
		return retReference;
	}

	public QPItemCollection getArrayWithName(String name) {
		QPProperty property = properies.objectByKey(name);
		QPItemCollection retArray = null;
		if (property == null) {
			retArray = null;
		} else {
			retArray = property.item.getArray();
		}
		return retArray;
	}

	public QPPropertyDictionary getDictionaryWithName(String name) {
		QPProperty property = properies.objectByKey(name);

		QPPropertyDictionary retDictionary = null;
		if (property == null) {
			retDictionary = null;
		} else {
			// Reads the item's dictionary field, which QPDictionaryItem fills at construction;
			// other item types leave it null.
			retDictionary = property.item.dictionary;
		}
		return retDictionary;
	}

	/**
	 * A property is created on first set and reused afterward, so a name maps to at most one
	 * property.
	 */
	void setDouble(double double1, String name) {
		QPProperty property = properies.objectByKey(name);
		if (property == null) {
			property = QPProperty.propertyWithName(name, QPItemType.QPItemString);
			properies.add(property);
		}
		property.item.setString(Double.toString(double1));
	}

	void setInteger(int integer, String name) {
		QPProperty property = properies.objectByKey(name);
		if (property == null) {
			property = QPProperty.propertyWithName(name, QPItemType.QPItemString);
			properies.add(property);
		}
		property.item.setString(Integer.toString(integer));
	}

	/**
	 * Takes the name first, unlike setDouble and setInteger, which take the value first.
	 */
	void setString(String name, String string) {
		QPProperty property = properies.objectByKey(name);
		if (property == null) {
			property = QPProperty.propertyWithName(name, QPItemType.QPItemString);
			properies.add(property);
		}
		property.item.setString(string);
	}

	public String getLabel() {
		return label;
	}

	void setLabel(String label) {
		this.label = label;
	}

}
