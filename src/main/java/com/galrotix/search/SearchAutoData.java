/*
 * Holds one saved search keyword. setContent returns the object itself, so it can be chained right
 * after construction.
 */
package com.galrotix.search;

/**
 * 一条搜索历史
 */
public class SearchAutoData {
	private String content = "";

	public SearchAutoData() {
	}

	public SearchAutoData setContent(String content) {
		this.content = content;
		return this;
	}

	public String getContent() {
		return content;
	}
}
