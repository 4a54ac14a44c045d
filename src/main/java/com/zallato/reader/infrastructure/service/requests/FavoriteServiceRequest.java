/*
 * Holds one account and product pair as ints and, for syncing, a list of FavoriteInfo. Each setter
 * only stores its value, so an unset id stays 0 and an unset list stays null.
 */
package com.zallato.reader.infrastructure.service.requests;

import com.zallato.reader.model.library.core.FavoriteInfo;

import java.util.List;

/**
 * Body of favorite/sync (with infoList) and favorite/get (without).
 */
public class FavoriteServiceRequest extends BaseServiceRequest {
	private int accountID;
	private int productID;
	private List<FavoriteInfo> infoList;

	public void setAccountID(int accountID) {
		this.accountID = accountID;
	}

	public void setProductID(int productID) {
		this.productID = productID;
	}

	public void setInfoList(List<FavoriteInfo> infoList) {
		this.infoList = infoList;
	}
}
