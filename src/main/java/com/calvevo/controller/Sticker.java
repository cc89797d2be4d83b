/*
 * Plain holder for one sticker: a numeric id, a string sticker id, name, description, thumbnail
 * and content. It has only setters and getters; every field starts at its default, 0 or null,
 * until set.
 */
package com.calvevo.controller;

public class Sticker {
	/**
	 * The int id and the string stickerId are separate; setId and setStickerId fill different
	 * fields.
	 */
	int id;
	String stickerId;
	String stickerName;
	String stickerDesc;
	String stickerThumb;
	String content;
	
	public void setId(int id){
		this.id = id;
	}
	
	public void setStickerId(String id){
		this.stickerId = id;
	}
	
	public void setStickerName(String name){
		this.stickerName = name;
	}
	
	public void setStickerDesc(String desc){
		this.stickerDesc = desc;
	}
	
	public void setStickerThumb(String thumb){
		this.stickerThumb = thumb;
	}
	
	public void setContent(String content){
		this.content = content;
	}
	
	public int getId(){
		return this.id;
	}
	
	public String getStickerId(){
		return this.stickerId;
	}
	
	public String getStickerName(){
		return this.stickerName;
	}
	
	public String getStickerDesc(){
		return this.stickerDesc;
	}
	
	public String getStickerThumb(){
		return this.stickerThumb;
	}
	
	public String getContent(){
		return this.content;
	}
}
