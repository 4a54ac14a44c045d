/*
 * Request body asking for the elements of one section between a start index and an end index, all
 * three sent as plain integers.
 */
package com.zallato.reader.infrastructure.service.requests;

public class SectionContentRequest extends BaseServiceRequest {
	private int sectionId;
	private int elementStartIndex;
	/**
	 * Unset values go out as 0, and nothing checks that the start is not after the end.
	 */
	private int elementEndIndex;
	
	public int getSectionId() {
		return sectionId;
	}
	public void setSectionId(int sectionId) {
		this.sectionId = sectionId;
	}
	public int getElementStartIndex() {
		return elementStartIndex;
	}
	public void setElementStartIndex(int elementStartIndex) {
		this.elementStartIndex = elementStartIndex;
	}
	public int getElementEndIndex() {
		return elementEndIndex;
	}
	public void setElementEndIndex(int elementEndIndex) {
		this.elementEndIndex = elementEndIndex;
	}
}
