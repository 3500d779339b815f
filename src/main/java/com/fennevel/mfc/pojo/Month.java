/*
 * Value holder for one listed month: its 0-based month index and year, a display name, and a
 * balance that can be set after construction.
 */
package com.fennevel.mfc.pojo;

/**
 * One listed month (0-based like Calendar.MONTH) with its balance.
 */
public class Month {

	private String name;
	private int month;
	private int year;
	private double amount;

	public int getMonth() {
		return month;
	}

	public int getYear() {
		return year;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public Month(String name, int month, int year) {
		this.name = name;
		this.month = month;
		this.year = year;
	}

}
