package com.zallato.reader.model.library.core;

/**
 * Holds one account's quiz standing: ranking, top score and win percentage.
 */
public class QuizRanking {
	private int accountId;
	private int ranking;
	private int topScore;
	/**
	 * The percentage is a string, stored as given with no formatting or range check.
	 */
	private String winPercentage;
	
	public int getAccountId() {
		return accountId;
	}
	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}
	public int getRanking() {
		return ranking;
	}
	public void setRanking(int ranking) {
		this.ranking = ranking;
	}
	public int getTopScore() {
		return topScore;
	}
	public void setTopScore(int topScore) {
		this.topScore = topScore;
	}
	public String getWinPercentage() {
		return winPercentage;
	}
	public void setWinPercentage(String winPercentage) {
		this.winPercentage = winPercentage;
	}
	
	
}
