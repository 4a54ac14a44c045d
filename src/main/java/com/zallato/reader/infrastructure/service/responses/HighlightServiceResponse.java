/*
 * Response carrying a list of HighlightAxeList entries, stored and returned as the same list
 * reference, and null until set.
 */
package com.zallato.reader.infrastructure.service.responses;

import com.zallato.reader.model.library.core.HighlightAxeList;

import java.util.List;

public class HighlightServiceResponse extends BaseServiceResponse {

	private List<HighlightAxeList> highlightList;

	public List<HighlightAxeList> getHighlightList() {
		return highlightList;
	}

	public void setHighlightList(List<HighlightAxeList> highlightList) {
		this.highlightList = highlightList;
	}
}
