/*
 * Request body for quiz calls, carrying account, template catalog, parent catalog, session and
 * quiz catalog IDs plus a list of quiz instances. Unlike the base class, its getJson derives the
 * token from the account and device IDs rather than from the JSON, so it serializes only once.
 * setAccountID and setDeviceID must be called before getJson for the token to reflect both.
 */
package com.zallato.reader.infrastructure.service.requests;

import com.google.gson.Gson;
import com.zallato.reader.infrastructure.crypto.NativeAgent;
import com.zallato.reader.model.library.core.QuizInstance;

import java.util.List;

public class QuizServiceRequest extends BaseServiceRequest {

	private String accountID;
	private String quizTemplateCatalogId;
	private String parentCatalogId;

	private String quizTemplateCatalogName;

	private List<QuizInstance> quizInstanceList;
	private String quizSessionId;
	private String quizCatalogId;

	public String getAccountID() {
		return accountID;
	}

	public void setAccountID(String accountID) {
		this.accountID = accountID;
	}

	public String getQuizTemplateCatalogId() {
		return quizTemplateCatalogId;
	}

	public void setQuizTemplateCatalogId(String quizTemplateCatalogId) {
		this.quizTemplateCatalogId = quizTemplateCatalogId;
	}

	public String getParentCatalogId() {
		return parentCatalogId;
	}

	public void setParentCatalogId(String parentCatalogId) {
		this.parentCatalogId = parentCatalogId;
	}

	public String getQuizTemplateCatalogName() {
		return quizTemplateCatalogName;
	}

	public void setQuizTemplateCatalogName(String quizTemplateCatalogName) {
		this.quizTemplateCatalogName = quizTemplateCatalogName;
	}

	public List<QuizInstance> getQuizInstanceList() {
		return quizInstanceList;
	}

	public void setQuizInstanceList(List<QuizInstance> quizInstanceList) {
		this.quizInstanceList = quizInstanceList;
	}

	public String getQuizSessionId() {
		return quizSessionId;
	}

	public void setQuizSessionId(String quizSessionId) {
		this.quizSessionId = quizSessionId;
	}

	
	public String getQuizCatalogId() {
		return quizCatalogId;
	}

	public void setQuizCatalogId(String quizCatalogId) {
		this.quizCatalogId = quizCatalogId;
	}

	@Override
	public String getJson() {
		token = "";

		// String concatenation turns a null into the text "null", so account "12" with no device
		// ID hashes "12null", while "12" and "ab" hash "12ab".
		String temp = accountID + deviceID;
		String tempHash = NativeAgent.calcCipherHash(temp.getBytes());

		token = tempHash;
		Gson gson = new Gson();
		// Fields left null, such as an unset quizInstanceList, are left out of the output under
		// Gson's default settings.
		String json = gson.toJson(this);
		return json;
	}

}
