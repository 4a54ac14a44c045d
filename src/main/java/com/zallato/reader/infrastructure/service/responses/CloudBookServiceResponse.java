/*
 * Response carrying the list of book products from a cloud book call; the list is null until set.
 */
package com.zallato.reader.infrastructure.service.responses;

import com.zallato.reader.model.library.core.Product;

import java.util.List;

public class CloudBookServiceResponse extends BaseServiceResponse {

	private List<Product> bookList;

	public List<Product> getBookList() {
		return bookList;
	}

	public void setBookList(List<Product> bookList) {
		this.bookList = bookList;
	}
}
