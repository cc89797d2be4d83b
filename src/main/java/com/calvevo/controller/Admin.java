package com.calvevo.controller;

/**
 * One admin notification, a row of the datanyaadmin table: its content is HTML.
 */
public class Admin {
	int _id;
	String _title;
	String _content;
	String _date;

	public Admin(){}

	public int getId() {
		return _id;
	}

	public void setId(int id) {
		this._id = id;
	}

	public String getTitle() {
		return _title;
	}

	public void setTitle(String title) {
		this._title = title;
	}

	public String getContent() {
		return _content;
	}

	public void setContent(String content) {
		this._content = content;
	}

	public String getDate() {
		return _date;
	}

	public void setDate(String date) {
		this._date = date;
	}
}
