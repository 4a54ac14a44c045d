package com.zallato.reader.infrastructure.service.responses;

import com.zallato.reader.model.library.core.ReadingProgress;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of readingprogress/get; the list is empty, not null, when the reply has none.
 */
public class ReadingProgressServiceResponse extends BaseServiceResponse {
	/**
	 * Gson runs the no-arg constructor, so this list survives only when the key is absent; an
	 * explicit null in the reply replaces it.
	 */
	private List<ReadingProgress> readingProgressList = new ArrayList<ReadingProgress>();

	public List<ReadingProgress> getReadingProgressList() {
		return readingProgressList;
	}
}
