/*
 * Holds one chat message: sender, recipient, text, date string, numeric id and message id, plus
 * send and read flags kept as strings. Constructors differ in which fields they fill. Only the
 * five-argument one sets the id, and only the three-argument one stamps the date itself; the rest
 * take the date as given.
 */
package com.calvevo.controller;

import java.util.Date;

public class Chat {
	int _id;
	String _from;
	String _to;
	String _msg;
	String _date;
	/**
	 * Both flags start at "N" whatever constructor is used, and change only through their setters.
	 */
	String _isSend = "N";
	String _isRead = "N";
	String _msgId;
	
	public Chat(){}
	
	/**
	 * The only constructor that sets _id; every other one leaves it at 0.
	 */
	public Chat(int id, String from, String to, String msg, String date){
		this._id = id;
		this._from = from;
		this._to = to;
		this._msg = msg;
		this._date = date;
	}
	
	public Chat(String from, String to, String msg){
		this._from = from;
		this._to = to;
		this._msg = msg;
		// Date.toString gives the current time in local time, in the pattern "EEE MMM dd HH:mm:ss
		// zzz yyyy".
		this._date = new Date().toString();
	}
	
	public Chat(String from, String to, String msg, String date){
		this._from = from;
		this._to = to;
		this._msg = msg;
		this._date = date;
	}

	public int getId() {
		return _id;
	}

	public String getFrom() {
		return _from;
	}

	public String getTo() {
		return _to;
	}

	public String getMsg() {
		return _msg;
	}

	public String getDate() {
		return _date;
	}

	public String getIsSend() {
		return _isSend;
	}

	public String getIsRead() {
		return _isRead;
	}

	public String getMsgId() {
		return _msgId;
	}

	public void setId(int _id) {
		this._id = _id;
	}

	public void setFrom(String _from) {
		this._from = _from;
	}

	public void setTo(String _to) {
		this._to = _to;
	}

	public void setMsg(String _msg) {
		this._msg = _msg;
	}

	public void setDate(String _date) {
		this._date = _date;
	}

	public void setIsRead(String _isRead) {
		this._isRead = _isRead;
	}

	public void setIsSend(String _isSend) {
		this._isSend = _isSend;
	}

	public void setMsgId(String _msgId) {
		this._msgId = _msgId;
	}
	
}
