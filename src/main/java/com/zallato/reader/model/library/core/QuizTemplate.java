package com.zallato.reader.model.library.core;

/**
 * Describes one quiz question: its id, order, numbering, option count, options, content, value,
 * whether it is multiple choice, answer and explanation. Each is a plain field with its own
 * accessor.
 */
public class QuizTemplate {
	private int quizTemplateId;
	/**
	 * The order and the quiz number are strings, so sorting by them compares text, not numbers.
	 */
	private String numericalOrder;
	private int optionNum;
	private String quizNum;
	/**
	 * All options are held in one string; nothing here splits it or checks it against optionNum.
	 */
	private String options;
	private String quizContent;
	private int quizValue;
	/**
	 * Defaults to false. Its getter is isMultipleChoice.
	 */
	private boolean multipleChoice;
	private String answer;
	private String explain;

	public int getQuizTemplateId() {
		return quizTemplateId;
	}

	public void setQuizTemplateId(int quizTemplateId) {
		this.quizTemplateId = quizTemplateId;
	}

	public String getNumericalOrder() {
		return numericalOrder;
	}

	public void setNumericalOrder(String numericalOrder) {
		this.numericalOrder = numericalOrder;
	}

	public int getOptionNum() {
		return optionNum;
	}

	public void setOptionNum(int optionNum) {
		this.optionNum = optionNum;
	}

	public String getQuizNum() {
		return quizNum;
	}

	public void setQuizNum(String quizNum) {
		this.quizNum = quizNum;
	}

	public String getOptions() {
		return options;
	}

	public void setOptions(String options) {
		this.options = options;
	}

	public String getQuizContent() {
		return quizContent;
	}

	public void setQuizContent(String quizContent) {
		this.quizContent = quizContent;
	}

	public int getQuizValue() {
		return quizValue;
	}

	public void setQuizValue(int quizValue) {
		this.quizValue = quizValue;
	}

	public boolean isMultipleChoice() {
		return multipleChoice;
	}

	public void setMultipleChoice(boolean multipleChoice) {
		this.multipleChoice = multipleChoice;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getExplain() {
		return explain;
	}

	public void setExplain(String explain) {
		this.explain = explain;
	}
}
