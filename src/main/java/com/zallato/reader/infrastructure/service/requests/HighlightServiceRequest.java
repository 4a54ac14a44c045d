/*
 * Holds one account and product pair as ints and, for syncing, a list of HighlightAxeList. Each
 * setter only stores its value, so an unset id stays 0 and an unset list stays null.
 */
package com.zallato.reader.infrastructure.service.requests;

import com.zallato.reader.model.library.core.HighlightAxeList;

import java.util.List;

/**
 * Body of highlight/sync (with infoList) and highlight/get (without).
 */
public class HighlightServiceRequest extends BaseServiceRequest {
	private int accountID;
	private int productID;
	private List<HighlightAxeList> infoList;

	public void setAccountID(int accountID) {
		this.accountID = accountID;
	}

	public void setProductID(int productID) {
		this.productID = productID;
	}

	public void setInfoList(List<HighlightAxeList> infoList) {
		this.infoList = infoList;
	}
}
