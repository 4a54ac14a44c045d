/*
 * Store home section record: its id, name and layout type, a default count of elements to show
 * next to the server's total, and the element list, which is the only field that can be replaced.
 */
package com.zallato.reader.model.library.core;

import java.util.List;

/**
 * A section of the store home. type is "st1" to "st4"; sectionId is numeric.
 */
public class Section {
	private String sectionId;
	private String name;
	private String type;
	private int defaultShowNumber;
	private int totalElementCount;
	/**
	 * Null until the parser or setElementList fills it; setElementList replaces the whole list at
	 * once.
	 */
	private List<Element> elementList;

	public String getSectionId() {
		return sectionId;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public int getDefaultShowNumber() {
		return defaultShowNumber;
	}

	public int getTotalElementCount() {
		return totalElementCount;
	}

	public List<Element> getElementList() {
		return elementList;
	}

	public void setElementList(List<Element> elementList) {
		this.elementList = elementList;
	}
}
