/*
 * Value holder for one booking: the amount, the category type, the date as day, 0-based month and
 * year, an income flag, and the id of the series it belongs to. The date, the flag, the series id
 * and the title stay settable after construction. This lets a booking be moved to another date,
 * linked to a series or titled once it exists.
 */
package com.fennevel.mfc.pojo;

/**
 * One booking: a transaction, a savings record (with a title) or a summed row. isEinnahme is 1
 * for income and 0 for spending; month is 0-based like Calendar.MONTH.
 */
public class Transaktion {

	private long id;
	private double amount;
	private int type;
	private int dayOfMonth;
	private int month;
	private int year;
	private int isEinnahme;
	/**
	 * Id of the series this booking belongs to; the tests store -1 for a booking outside any
	 * series.
	 */
	private int serieID;
	private String title;

	public long getId() {
		return id;
	}

	public double getAmount() {
		return amount;
	}

	public int getType() {
		return type;
	}

	public int getDayOfMonth() {
		return dayOfMonth;
	}

	public void setDayOfMonth(int dayOfMonth) {
		this.dayOfMonth = dayOfMonth;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getIsEinnahme() {
		return isEinnahme;
	}

	public void setIsEinnahme(int isEinnahme) {
		this.isEinnahme = isEinnahme;
	}

	public int getSerieID() {
		return serieID;
	}

	public void setSerieID(int serieID) {
		this.serieID = serieID;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Only savings records carry a title in the tests: the month's name.
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * The title is not a constructor argument, so it stays null until setTitle is called.
	 */
	public Transaktion(long id, double amount, int type, int dayOfMonth, int month, int year,
			int isEinnahme, int serieID) {
		this.id = id;
		this.amount = amount;
		this.type = type;
		this.dayOfMonth = dayOfMonth;
		this.month = month;
		this.year = year;
		this.isEinnahme = isEinnahme;
		this.serieID = serieID;
	}

}
