package com.zallato.reader.infrastructure.service.responses;

import com.zallato.reader.model.library.core.Product;

import java.util.List;

/**
 * Reply of product/get, product/getDownload and product/search: one page of products and the
 * total count.
 */
public class ProductListServiceResponse extends BaseServiceResponse {
	/**
	 * Null when the reply has no productList.
	 */
	private List<Product> productList;
	/**
	 * Count over all pages. With pages of twenty and total 57, three pages cover it.
	 */
	private int total;

	public List<Product> getProductList() {
		return productList;
	}

	public int getTotal() {
		return total;
	}
}
