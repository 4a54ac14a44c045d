package com.zallato.reader.infrastructure.service.responses;

import com.zallato.reader.model.library.core.Section;

import java.util.List;

/**
 * Reply of storeUI/getStoreUIContent: the store home sections.
 */
public class StoreHomeResponse extends BaseServiceResponse {
	/**
	 * Null when the reply has no sectionList.
	 */
	private List<Section> sectionList;

	public List<Section> getSectionList() {
		return sectionList;
	}
}
