package com.zallato.reader.infrastructure.service.responses;

import com.zallato.reader.model.library.core.Product;

import java.util.List;

/**
 * Reply of storeUI/getSectionContent: a page of the section's books and their total count.
 */
public class SectionContentResponse extends BaseServiceResponse {
	private List<Product> elementList;
	/**
	 * Total over the whole section, not the size of elementList.
	 */
	private int totalElementCount;

	public List<Product> getElementList() {
		return elementList;
	}

	public int getTotalElementCount() {
		return totalElementCount;
	}
}
