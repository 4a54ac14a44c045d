/*
 * Pairs a quiz template id with an answer string, both plain values set and read through
 * accessors.
 */
package com.zallato.reader.model.library.core;

public class QuizInstance {
	private int quizTemplateId;
	private String answer;
	
	public int getQuizTemplateId() {
		return quizTemplateId;
	}
	public void setQuizTemplateId(int quizTemplateId) {
		this.quizTemplateId = quizTemplateId;
	}
	public String getAnswer() {
		return answer;
	}
	public void setAnswer(String answer) {
		this.answer = answer;
	}	
	
}
