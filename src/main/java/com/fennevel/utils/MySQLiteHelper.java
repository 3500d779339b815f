/*
 * Defines the schema of six SQLite tables: transactions, months, saving months, saving
 * transactions, series and types. It creates them through Android's SQLiteOpenHelper. The
 * framework calls onCreate when the database file does not exist yet, and calls onUpgrade when the
 * stored version is lower than DATABASE_VERSION. onUpgrade drops every table and recreates it
 * empty, so raising the version discards all rows. The column name constants are shared by several
 * tables. drop uses literal table names, and these must be kept in step with the TABLE_ constants.
 */
package com.fennevel.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MySQLiteHelper extends SQLiteOpenHelper {

	
	/**
	 * Raw SQL in TransactionsDataSource names this table literally, as does drop, so renaming it
	 * means changing those strings too.
	 */
	public static final String TABLE_TRANSACTIONS = "transactions3";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_PRICE = "price";
	public static final String COLUMN_TEXT = "text";
	public static final String COLUMN_SERIE_ID = "serie_id";
	public static final String COLUMN_IS_WEEKLY = "weekly";
	/**
	 * The ORDER BY strings in TransactionsDataSource use the literal "day", so this value is not
	 * free to change.
	 */
	public static final String COLUMN_DAY_OF_MONTH = "day";
	public static final String COLUMN_MONTH = "month";
	public static final String COLUMN_YEAR = "year";
	public static final String COLUMN_IS_EINNAHME = "iseinnahme";
	public static final String COLUMN_TYPE_ID = "type_id";
	public static final String COLUMN_IMG_ID = "imgid";

	
	public static final String TABLE_MONTHS = "months";
	public static final String TABLE_SPAR_MONTHS = "sparmonth";
	
	public static final String TABLE_SERIEN = "serien";
	public static final String TABLE_TYPES = "types";
	public static final String TABLE_SPAR_TRANS = "spartrans";
	
	
	
	
	/**
	 * A different file name opens a new, empty database instead of reusing the old one.
	 */
	private static final String DATABASE_NAME = "transactions4.db";
	/**
	 * Raising this value triggers onUpgrade on existing installs, and onUpgrade wipes every table.
	 */
	private static final int DATABASE_VERSION = 1;

	//Database creation sql statement
	private static final String DATABASE_CREATE_TRANSACTION = "create table " 
		      + TABLE_TRANSACTIONS + " ( " + COLUMN_ID
		      + " integer primary key autoincrement, " + COLUMN_PRICE
		      + " double not null,"+ COLUMN_TYPE_ID + " integer not null,"+ COLUMN_DAY_OF_MONTH +" integer not null,"+ COLUMN_MONTH + " integer not null,"+ COLUMN_YEAR + " integer not null, " + COLUMN_IS_EINNAHME + " integer not null, " + COLUMN_SERIE_ID + " integer );";	
	
	/**
	 * Month and year are declared double here, but integer in the transaction tables. The month=…
	 * and year=… lookups still match, because SQLite compares numbers numerically (5.0 = 5).
	 */
	private static final String DATABASE_CREATE_MONTH = "create table " 
		      + TABLE_MONTHS + "( " + COLUMN_ID
		      + " integer primary key autoincrement, " +  COLUMN_MONTH + " double not null,"+ COLUMN_YEAR + " double not null);";
	
	/**
	 * Same columns as the transactions table except that a text column replaces serie_id.
	 * cursorToSparTransaction reads that text at position 7 as the title.
	 */
	private static final String DATABASE_CREATE_SPARTRANSACTION = "create table " 
		      + TABLE_SPAR_TRANS + " ( " + COLUMN_ID
		      + " integer primary key autoincrement, " + COLUMN_PRICE
		      + " double not null,"+ COLUMN_TYPE_ID + " integer not null,"+ COLUMN_DAY_OF_MONTH +" integer not null,"+ COLUMN_MONTH + " integer not null,"+ COLUMN_YEAR + " integer not null, " + COLUMN_IS_EINNAHME + " integer not null, "+ COLUMN_TEXT + " string not null );";
	
	/**
	 * Same layout as the months table. It records the months already turned into saving
	 * transactions.
	 */
	private static final String DATABASE_CREATE_SPARMONTH = "create table " 
		      + TABLE_SPAR_MONTHS + "( " + COLUMN_ID
		      + " integer primary key autoincrement, " +  COLUMN_MONTH + " double not null,"+ COLUMN_YEAR + " double not null);";
	
	/**
	 * The weekly column stores whatever serieType int createSerie receives. Readers go through
	 * serieAllColumns, so the declared column order here does not matter.
	 */
	private static final String DATABASE_CREATE_SERIEN = "create table " 
		      + TABLE_SERIEN + " ( " + COLUMN_ID
		      + " integer primary key autoincrement, " + COLUMN_PRICE
		      + " double not null, "+ COLUMN_DAY_OF_MONTH + " integer not null, "+ COLUMN_MONTH + " integer not null, "+ COLUMN_YEAR + " integer not null, "+ COLUMN_TYPE_ID + " integer not null, " + COLUMN_IS_EINNAHME + " integer not null, " + COLUMN_IS_WEEKLY + " integer not null); ";
	
	/**
	 * iseinnahme holds 0 or 1. For ids up to 21 the stored text is replaced by a resource string
	 * when the row is read.
	 */
	private static final String DATABASE_CREATE_KATEGORIEN = "create table " 
		      + TABLE_TYPES + " ( " + COLUMN_ID
		      + " integer primary key autoincrement, " + COLUMN_IS_EINNAHME
		      + " integer not null, "+ COLUMN_IMG_ID + " integer not null,"+ COLUMN_TEXT+ " string not null); ";


	/**
	 * The database file is not opened here; it is created or opened on the first
	 * getWritableDatabase call.
	 */
	public MySQLiteHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Synchronized so that threads sharing this helper do not run the open/create/upgrade sequence
	 * concurrently.
	 */
	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		return super.getWritableDatabase();
	}

	/**
	 * Also called by drop to rebuild the schema. The tables have no foreign keys, so their
	 * creation order does not matter.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_CREATE_TRANSACTION);
		database.execSQL(DATABASE_CREATE_MONTH);		
		database.execSQL(DATABASE_CREATE_SERIEN);
		database.execSQL(DATABASE_CREATE_KATEGORIEN);
		database.execSQL(DATABASE_CREATE_SPARTRANSACTION);
		database.execSQL(DATABASE_CREATE_SPARMONTH);
	}

	/**
	 * The old and new versions are only logged; every upgrade path ends in a full drop and
	 * recreate.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Method is called during an upgrade of the database,
		// e.g. if you increase the database version
		Log.w(MySQLiteHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		drop(db);
	}

	/**
	 * IF EXISTS lets this succeed even when some tables are missing. Calling onCreate afterwards
	 * leaves all six tables present but empty.
	 */
	public void drop(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS transactions3");
		db.execSQL("DROP TABLE IF EXISTS months");
		db.execSQL("DROP TABLE IF EXISTS serien");
		db.execSQL("DROP TABLE IF EXISTS sparmonth");
		db.execSQL("DROP TABLE IF EXISTS spartrans");
		db.execSQL("DROP TABLE IF EXISTS types");
		onCreate(db);
	}

}
