package com.dralatix.quickstart.model;

/**
 * A section heading placed among the records of a list.
 */
public class Header {

	private String mTitle = "";

	public Header setTitle(String title) {
		mTitle = title;
		return this;
	}

	public String getTitle() {
		return mTitle;
	}
}
