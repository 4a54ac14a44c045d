/*
 * Response for quiz calls, with slots for template lists, instance results, rankings, template
 * catalogs, a session ID and a template catalog ID. The getters return exactly what the setters
 * stored: the lists are kept by reference and stay null until set, and the catalog ID is 0 until
 * set.
 */
package com.zallato.reader.infrastructure.service.responses;

import com.zallato.reader.model.library.core.QuizInstanceResult;
import com.zallato.reader.model.library.core.QuizRanking;
import com.zallato.reader.model.library.core.QuizTemplate;
import com.zallato.reader.model.library.core.QuizTemplateCatalog;

import java.util.List;

public class QuizServiceResponse extends BaseServiceResponse {

	/**
	 * This ID is an int here, while QuizServiceRequest sends it as a String, so passing it back
	 * needs a conversion.
	 */
	private int quizTemplateCatalogId;
	private List<QuizTemplate> quizTemplateList;
	/**
	 * Kept as a String, the same type QuizServiceRequest uses for its session ID.
	 */
	private String quizSessionId;
	private List<QuizInstanceResult> quizInstanceResultList;
	private List<QuizRanking> quizRankingList;
	private List<QuizTemplateCatalog> quizTemplateCatalogList;

	public String getQuizSessionId() {
		return quizSessionId;
	}

	public void setQuizSessionId(String quizSessionId) {
		this.quizSessionId = quizSessionId;
	}

	public List<QuizTemplate> getQuizTemplateList() {
		return quizTemplateList;
	}

	public void setQuizTemplateList(List<QuizTemplate> quizTemplateList) {
		this.quizTemplateList = quizTemplateList;
	}

	public int getQuizTemplateCatalogId() {
		return quizTemplateCatalogId;
	}

	public void setQuizTemplateCatalogId(int quizTemplateCatalogId) {
		this.quizTemplateCatalogId = quizTemplateCatalogId;
	}

	public List<QuizInstanceResult> getQuizInstanceResultList() {
		return quizInstanceResultList;
	}

	public void setQuizInstanceResultList(List<QuizInstanceResult> quizInstanceResultList) {
		this.quizInstanceResultList = quizInstanceResultList;
	}

	public List<QuizRanking> getQuizRankingList() {
		return quizRankingList;
	}

	public void setQuizRankingList(List<QuizRanking> quizRankingList) {
		this.quizRankingList = quizRankingList;
	}

	public List<QuizTemplateCatalog> getQuizTemplateCatalogList() {
		return quizTemplateCatalogList;
	}

	public void setQuizTemplateCatalogList(List<QuizTemplateCatalog> quizTemplateCatalogList) {
		this.quizTemplateCatalogList = quizTemplateCatalogList;
	}

}
