package com.zallato.reader.model.library.core;

/**
 * Records the outcome for one quiz instance: its id, the template it came from and a boolean
 * result.
 */
public class QuizInstanceResult {
	private int quizInstanceId;
	private int quizTemplateId;
	/**
	 * Defaults to false until set. Its getter is named isResult.
	 */
	private boolean result;
	
	public int getQuizInstanceId() {
		return quizInstanceId;
	}
	public void setQuizInstanceId(int quizInstanceId) {
		this.quizInstanceId = quizInstanceId;
	}
	public int getQuizTemplateId() {
		return quizTemplateId;
	}
	public void setQuizTemplateId(int quizTemplateId) {
		this.quizTemplateId = quizTemplateId;
	}
	public boolean isResult() {
		return result;
	}
	public void setResult(boolean result) {
		this.result = result;
	}
}
