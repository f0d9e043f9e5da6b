/*
 * Holds a total score string with its time, plus up to eight sub-score strings addressed by index
 * 0 to 7.
 */
package com.galrotix.bean;

public class SkinScoreInfo {
	private String time = "";
	private String totalScore = "";
	private String[] score = new String[8];


	public SkinScoreInfo(String _totalScore, String _time) {
		totalScore = _totalScore;
		time = _time;
	}

	/**
	 * An index outside 0..7 is ignored without error.
	 */
	public void addSubScore(String score_sub, int nSubIndex) {
		if(nSubIndex >= 0 && nSubIndex < 8)
			score[nSubIndex] = score_sub;
	}

	public String getTime() {
		return time;
	}

	public String getTotalScore() {
		return totalScore;
	}

	/**
	 * Returns "" for an index outside 0..7, and null for an in-range slot that addSubScore never
	 * set.
	 */
	public String getScore(int nSubIndex) {
		if(nSubIndex >= 0 && nSubIndex < 8)
			return score[nSubIndex];
		return "";
	}

}
