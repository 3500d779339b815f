/*
 * Immutable value holder for a recurring booking. It holds the amount, the category type, the day,
 * month and year of an occurrence, and an income flag. serieType selects the recurrence, and the
 * tests create series from a Transaktion together with a serieType.
 */
package com.fennevel.mfc.pojo;

/**
 * A recurring booking. serieType indexes R.array.reoccurrences: 1 weekly, 2 monthly.
 */
public class Serie {

	private long id;
	private double amount;
	private int type;
	private int dayOfMonth;
	private int month;
	private int year;
	private int isEinnahme;
	private int serieType;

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

	public int getIsEinnahme() {
		return isEinnahme;
	}

	public int getSerieType() {
		return serieType;
	}

	public Serie(long id, double amount, int type, int dayOfMonth, int month, int year,
			int isEinnahme, int serieType) {
		this.id = id;
		this.amount = amount;
		this.type = type;
		this.dayOfMonth = dayOfMonth;
		this.month = month;
		this.year = year;
		this.isEinnahme = isEinnahme;
		this.serieType = serieType;
	}

}
