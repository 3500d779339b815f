/*
 * Mutable holder for one type record with an int typeid, a boolean einnahme flag, a text and an
 * int imgid, set together by the constructor and changed one at a time through setters.
 */
package com.fennevel.mfc.pojo;

public class Type {
	
	private int typeid;
	
	private boolean einnahme;
	private String text;
	
	private int imgid;

	public int getTypeid() {
		return typeid;
	}

	public void setTypeid(int typeid) {
		this.typeid = typeid;
	}

	public boolean isEinnahme() {
		return einnahme;
	}

	public void setEinnahme(boolean einnahme) {
		this.einnahme = einnahme;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getImgid() {
		return imgid;
	}

	public void setImgid(int imgid) {
		this.imgid = imgid;
	}

	/**
	 * As the only constructor, every instance must be given all four values; none is checked, so
	 * text may be null.
	 */
	public Type(int typeid, boolean einnahme, String text, int imgid) {
		this.typeid = typeid;
		this.einnahme = einnahme;
		this.text = text;
		this.imgid = imgid;
	}

}
