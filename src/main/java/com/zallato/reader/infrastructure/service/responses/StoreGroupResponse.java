/*
 * Holds the book list of one store group as Gson reads it; the list is null if the reply has no
 * bookList.
 */
package com.zallato.reader.infrastructure.service.responses;

import com.zallato.reader.model.library.core.Product;

import java.util.List;

/**
 * Reply of storeUI/getGroup: the group's books.
 */
public class StoreGroupResponse extends BaseServiceResponse {
	private List<Product> bookList;

	public List<Product> getBookList() {
		return bookList;
	}
}
