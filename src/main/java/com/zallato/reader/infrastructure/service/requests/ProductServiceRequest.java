/*
 * Carries one int product id, which stays 0 until setProductId is called.
 */
package com.zallato.reader.infrastructure.service.requests;

/**
 * Body of product/getById.
 */
public class ProductServiceRequest extends BaseServiceRequest {
	private int productId;

	public void setProductId(int productId) {
		this.productId = productId;
	}
}
