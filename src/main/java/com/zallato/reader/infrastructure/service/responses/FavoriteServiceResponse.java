/*
 * Response carrying the list of favorite entries from a favorites call; the list is null until
 * set.
 */
package com.zallato.reader.infrastructure.service.responses;

import com.zallato.reader.model.library.core.FavoriteInfo;

import java.util.List;

public class FavoriteServiceResponse extends BaseServiceResponse{
	private  List<FavoriteInfo> infoList;

	public List<FavoriteInfo> getInfoList() {
		return infoList;
	}

	public void setInfoList(List<FavoriteInfo> infoList) {
		this.infoList = infoList;
	}

}
