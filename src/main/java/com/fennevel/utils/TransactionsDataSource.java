/*
 * Wraps the database opened through MySQLiteHelper and maps its rows to Transaktion, Serie and
 * Type objects. The create methods open the database themselves when the field is null. Every
 * other query, delete and month method uses the field directly, so open() or a create call must
 * come first. Each create method inserts a row and then reads it back by the new _id, returning
 * what was actually stored. The aggregate methods run raw SQL that sums price by type or by month
 * and year. They wrap each sum in a Transaktion whose other fields are fixed placeholders. The
 * months and sparmonth tables record which months were processed, and addSparMonthlyTransactions
 * turns a past month's balance into a row in spartrans.
 */
package com.fennevel.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fennevel.mfc.geldmanager.R;
import com.fennevel.mfc.pojo.Serie;
import com.fennevel.mfc.pojo.Transaktion;
import com.fennevel.mfc.pojo.Type;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TransactionsDataSource {

	  // Database fields
	  private SQLiteDatabase database;
	  /**
	   * Owns the SQLiteDatabase; close() on it closes the connection held in the database field.
	   */
	  private MySQLiteHelper dbHelper;
	  /**
	   * The order is fixed. cursorToTransaction reads columns by position 0 to 7, matching the
	   * Transaktion constructor arguments.
	   */
	  private String[] transactionAllColumns = { MySQLiteHelper.COLUMN_ID, MySQLiteHelper.COLUMN_PRICE,
			  MySQLiteHelper.COLUMN_TYPE_ID,MySQLiteHelper.COLUMN_DAY_OF_MONTH, MySQLiteHelper.COLUMN_MONTH,MySQLiteHelper.COLUMN_YEAR,MySQLiteHelper.COLUMN_IS_EINNAHME,MySQLiteHelper.COLUMN_SERIE_ID};
	  
	  /**
	   * Position 7 is the text column, which cursorToSparTransaction reads as the title; positions
	   * 0 to 6 match transactionAllColumns.
	   */
	  private String[] sparTransactionAllColumns = { MySQLiteHelper.COLUMN_ID, MySQLiteHelper.COLUMN_PRICE,
			  MySQLiteHelper.COLUMN_TYPE_ID,MySQLiteHelper.COLUMN_DAY_OF_MONTH, MySQLiteHelper.COLUMN_MONTH,MySQLiteHelper.COLUMN_YEAR,MySQLiteHelper.COLUMN_IS_EINNAHME,
			  MySQLiteHelper.COLUMN_TEXT};
	  
	  /**
	   * Only used to count or test for matching rows, never to read the values.
	   */
	  private String[] monthAllColumns = { MySQLiteHelper.COLUMN_ID,MySQLiteHelper.COLUMN_MONTH,MySQLiteHelper.COLUMN_YEAR};
	  /**
	   * cursorToSerie reads these by position 0 to 7 into the Serie constructor, so the order is
	   * fixed; position 7 is the weekly column.
	   */
	  private String[] serieAllColumns = { MySQLiteHelper.COLUMN_ID, MySQLiteHelper.COLUMN_PRICE,
			  MySQLiteHelper.COLUMN_TYPE_ID,MySQLiteHelper.COLUMN_DAY_OF_MONTH, MySQLiteHelper.COLUMN_MONTH,MySQLiteHelper.COLUMN_YEAR,MySQLiteHelper.COLUMN_IS_EINNAHME,MySQLiteHelper.COLUMN_IS_WEEKLY};
	  /**
	   * cursorToType reads by position: 0 id, 1 iseinnahme, 2 imgid, 3 text.
	   */
	  private String[] typeAllColumns = { MySQLiteHelper.COLUMN_ID,MySQLiteHelper.COLUMN_IS_EINNAHME,MySQLiteHelper.COLUMN_IMG_ID,MySQLiteHelper.COLUMN_TEXT};

	  /**
	   * Nothing is opened here; call open() or a create method before using the other methods.
	   */
	  public TransactionsDataSource(Context context) {
	    dbHelper = new MySQLiteHelper(context);
	  }
	  
	  /**
	   * Passes the current database field, so open() must have been called. Every table is dropped
	   * and recreated empty.
	   */
	  public void drop()
	  {
		  dbHelper.drop(database);
	  }
	  
	  /**
	   * The first call may create the file (onCreate) or upgrade it (onUpgrade, which wipes data).
	   */
	  public void open() throws SQLException {
	    database = dbHelper.getWritableDatabase();
	  }

	  public void close() {
	    dbHelper.close();
	    // Lets the create methods open it again on demand.
	    database = null;
	  }

	  /**
	   * ctx is only needed by cursorToType, to look up localized names for the built-in ids.
	   */
	  public Type createType(Type t,Context ctx)
	  {
		  ContentValues values = new ContentValues();
		    // The boolean is stored as 1 or 0, the same encoding cursorToType decodes.
		    if(t.isEinnahme()) values.put(MySQLiteHelper.COLUMN_IS_EINNAHME, 1);
		    else               values.put(MySQLiteHelper.COLUMN_IS_EINNAHME, 0);
		    
		    values.put(MySQLiteHelper.COLUMN_IMG_ID, t.getImgid());
		    values.put(MySQLiteHelper.COLUMN_TEXT, t.getText());
		    
		    if(database == null){open();}
		    // insert returns the new autoincrement id, or -1 on failure. In that case the query
		    // below matches no row and cursorToType returns null.
		    long insertId = database.insert(MySQLiteHelper.TABLE_TYPES, null,
		        values);
		    Cursor cursor = database.query(MySQLiteHelper.TABLE_TYPES,
		        typeAllColumns, MySQLiteHelper.COLUMN_ID + " = " + insertId, null,
		        null, null, null);
		    // Positions the cursor on the single row so that the positional reads in cursorToType
		    // hit it.
		    cursor.moveToFirst();
		    Type newTransaction = cursorToType(cursor,ctx);
		    cursor.close();
		    return newTransaction;
	  }
	  
	  public Transaktion createTransaction(Transaktion t) {
	    ContentValues values = new ContentValues();
	    values.put(MySQLiteHelper.COLUMN_PRICE, t.getAmount());
	    // The id is passed as a string; the column's integer affinity stores a numeric string such
	    // as "5" as the integer 5.
	    values.put(MySQLiteHelper.COLUMN_TYPE_ID, t.getType() + "");
	    values.put(MySQLiteHelper.COLUMN_DAY_OF_MONTH, t.getDayOfMonth());
	    values.put(MySQLiteHelper.COLUMN_MONTH, t.getMonth());
	    values.put(MySQLiteHelper.COLUMN_YEAR, t.getYear());
	    values.put(MySQLiteHelper.COLUMN_IS_EINNAHME, t.getIsEinnahme());
	    // serie_id is the only nullable column, and getAllTransactionsForSerie filters on it.
	    values.put(MySQLiteHelper.COLUMN_SERIE_ID, t.getSerieID());
	    
	    if(database == null){open();}
	    long insertId = database.insert(MySQLiteHelper.TABLE_TRANSACTIONS, null,
	        values);
	    // Reading the row back gives the caller the assigned _id together with the stored values.
	    Cursor cursor = database.query(MySQLiteHelper.TABLE_TRANSACTIONS,
	        transactionAllColumns, MySQLiteHelper.COLUMN_ID + " = " + insertId, null,
	        null, null, null);
	    cursor.moveToFirst();
	    Transaktion newTransaction = cursorToTransaction(cursor);
	    cursor.close();
	    return newTransaction;
	  }
	  
	  /**
	   * Same as createTransaction, but writes to spartrans with the title in place of serie_id.
	   * The returned object gets serie id 1 from cursorToSparTransaction.
	   */
	  public Transaktion createSparTransaction(Transaktion t) {
		    ContentValues values = new ContentValues();
		    values.put(MySQLiteHelper.COLUMN_PRICE, t.getAmount());
		    values.put(MySQLiteHelper.COLUMN_TYPE_ID, t.getType() + "");
		    values.put(MySQLiteHelper.COLUMN_DAY_OF_MONTH, t.getDayOfMonth());
		    values.put(MySQLiteHelper.COLUMN_MONTH, t.getMonth());
		    values.put(MySQLiteHelper.COLUMN_YEAR, t.getYear());
		    values.put(MySQLiteHelper.COLUMN_IS_EINNAHME, t.getIsEinnahme());
		    
		    values.put(MySQLiteHelper.COLUMN_TEXT, t.getTitle());
		    
		    if(database == null){open();}
		    long insertId = database.insert(MySQLiteHelper.TABLE_SPAR_TRANS, null,
		        values);
		    Cursor cursor = database.query(MySQLiteHelper.TABLE_SPAR_TRANS,
		        sparTransactionAllColumns, MySQLiteHelper.COLUMN_ID + " = " + insertId, null,
		        null, null, null);
		    cursor.moveToFirst();
		    Transaktion newTransaction = cursorToSparTransaction(cursor);
		    cursor.close();
		    return newTransaction;
		  }
	  
	  /**
	   * Returns the new series row id narrowed to int, or -1 if the insert failed; nothing is read
	   * back.
	   */
	  public int createSerie(Transaktion t,int serieType) {
		    ContentValues values = new ContentValues();
		    values.put(MySQLiteHelper.COLUMN_PRICE, t.getAmount());
		    values.put(MySQLiteHelper.COLUMN_TYPE_ID, t.getType() + "");
		    values.put(MySQLiteHelper.COLUMN_DAY_OF_MONTH, t.getDayOfMonth());
		    values.put(MySQLiteHelper.COLUMN_MONTH, t.getMonth());
		    values.put(MySQLiteHelper.COLUMN_YEAR, t.getYear());
		    values.put(MySQLiteHelper.COLUMN_IS_EINNAHME, t.getIsEinnahme());
		    values.put(MySQLiteHelper.COLUMN_IS_WEEKLY, serieType);
		    if(database == null){open();}
		    long insertId = database.insert(MySQLiteHelper.TABLE_SERIEN, null,
		        values);
		   
		    return (int)insertId;
		  }

	  
	  /**
	   * Sums expense prices (iseinnahme 0) per type across all months, excluding type 17, largest
	   * sum first. For example, type 3 costs of 10 and 5 and a type 4 cost of 20 give [(20, type
	   * 4), (15, type 3)]. Each sum becomes a Transaktion with id 0 and placeholder day, month and
	   * year of 1.
	   */
	  public ArrayList<Transaktion> getAllTypeAmounts()
	  {
		  ArrayList<Transaktion> transactions = new ArrayList<Transaktion>();
		  String nameForColumnSum = "columnSum";
		  Cursor cursor = database.rawQuery("SELECT SUM(price) AS "+nameForColumnSum+", type_id FROM transactions3 WHERE iseinnahme == 0 AND type_id != 17  GROUP BY type_id ORDER BY "+nameForColumnSum+" DESC", null);
		  
		  // On an empty result moveToFirst leaves isAfterLast true, so the loop is skipped and an
		  // empty list is returned.
		  cursor.moveToFirst();
		  
		  // Columns are found by the alias and name in the SELECT, not by position.
		  int columnSum =cursor.getColumnIndex(nameForColumnSum);
		  int columnType =cursor.getColumnIndex("type_id");
		  
		  while (!cursor.isAfterLast()) {
			  	Transaktion t1 = new Transaktion(0L, cursor.getDouble(columnSum), cursor.getInt(columnType), 1,1,1,0,1);
			    transactions.add(t1);
		        cursor.moveToNext();
		        
		      }
		  
		  cursor.close();
		  return transactions;
	  }
	  /**
	   * Same per-type expense sums as getAllTypeAmounts, restricted to one month and year. Unlike
	   * getAllTypeAmounts, type 17 is not excluded here.
	   */
	  public ArrayList<Transaktion> getAllTypeAmountsForMonth(int month,int year)
	  {
		  ArrayList<Transaktion> transactions = new ArrayList<Transaktion>();
		  String nameForColumnSum = "columnSum";
		  
		  Cursor cursor = database.rawQuery("SELECT SUM(price) AS "+ nameForColumnSum + ", type_id FROM transactions3 WHERE iseinnahme == 0 AND month == "+month+" AND year == "+year+" GROUP BY type_id ORDER BY "+nameForColumnSum+" DESC", null);
		  
		  cursor.moveToFirst();
		  
		  int columnSum =cursor.getColumnIndex(nameForColumnSum);
		  int columnType =cursor.getColumnIndex("type_id");
		  
		  while (!cursor.isAfterLast()) {
			  	Transaktion t1 = new Transaktion(0L, cursor.getDouble(columnSum), cursor.getInt(columnType), 1,1,1,0,1);
			    transactions.add(t1);
		        cursor.moveToNext();
		        
		      }
		  
		  cursor.close();
		  return transactions;
	  }

	  public void addInitialTypes() {
		}

	  
	  /**
	   * Returns total income minus total expenses over every month except the given one. Example:
	   * income Jan 100, Feb 50; expenses Jan 30, Feb 70; asking for Feb gives 100 - 30 = 70.
	   */
	  public double getSavedAmount(int month,int year)
	  {
		  ArrayList<Transaktion> ein = getAllEarnings();
		  ArrayList<Transaktion> aus = getAllSpendings();
		  
		  double amount = 0.0;
		  
		  for(Transaktion ta: ein)
		  {
			  // Rows of the requested month are skipped, so only the other months' sums count.
			  if(ta.getMonth() == month && ta.getYear() == year)continue;
			  amount += ta.getAmount();
		  }
		  
		  for(Transaktion ta: aus)
		  {
			  if(ta.getMonth() == month && ta.getYear() == year)continue;
			  amount -= ta.getAmount();
		  }
		 
		  
		  return amount;
	  }
	  /**
	   * Only the id of the passed object is used for the delete.
	   */
	  public void deleteTransaction(Transaktion transaktion) {
	    long id = transaktion.getId();
	    System.out.println("Comment deleted with id: " + id);
	    database.delete(MySQLiteHelper.TABLE_TRANSACTIONS, MySQLiteHelper.COLUMN_ID
	        + " = " + id, null);
	  }
	  
	  public void deleteSparTrans(Transaktion transaktion) {
		    long id = transaktion.getId();
		    System.out.println("Comment deleted with id: " + id);
		    database.delete(MySQLiteHelper.TABLE_SPAR_TRANS, MySQLiteHelper.COLUMN_ID
		        + " = " + id, null);
		  }
	  
	  /**
	   * Removes only the series row. Transactions that carry its serie_id stay in transactions3.
	   */
	  public void deleteSerie(Serie serie) {
		    long id = serie.getId();
		    System.out.println("Comment deleted with id: " + id);
		    database.delete(MySQLiteHelper.TABLE_SERIEN, MySQLiteHelper.COLUMN_ID
		        + " = " + id, null);
		  }
	  
	  
	  /**
	   * Returns how many rows the months table holds, not a month value.
	   */
	  public int getMonths()
	  {
		  Cursor cursor = database.query(MySQLiteHelper.TABLE_MONTHS,monthAllColumns, null, null, null, null, null);
		  
		  int cn = cursor.getCount();
		  
		  cursor.close();
		  
		  return cn;
	  }
	  
	  /**
	   * No ORDER BY is given, so the order of the returned rows is not specified.
	   */
	  public List<Transaktion> getAllTransactions() {
	    List<Transaktion> transactions = new ArrayList<Transaktion>();

	    Cursor cursor = database.query(MySQLiteHelper.TABLE_TRANSACTIONS,
	        transactionAllColumns, null, null, null, null, null);

	    cursor.moveToFirst();
	    while (!cursor.isAfterLast()) {
	      Transaktion transaction = cursorToTransaction(cursor);
	      transactions.add(transaction);
	      cursor.moveToNext();
	    }
	    // Make sure to close the cursor
	    cursor.close();
	    return transactions;
	  }
	  public List<Transaktion> getAllSparTransactions() {
		    List<Transaktion> transactions = new ArrayList<Transaktion>();

		    Cursor cursor = database.query(MySQLiteHelper.TABLE_SPAR_TRANS,
		        sparTransactionAllColumns, null, null, null, null, null);

		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		      Transaktion transaction = cursorToSparTransaction(cursor);
		      transactions.add(transaction);
		      cursor.moveToNext();
		    }
		    // Make sure to close the cursor
		    cursor.close();
		    return transactions;
		  }
	  
	  /**
	   * Newest first: ordered by year, then month, then day, each descending.
	   */
	  public List<Transaktion> getAllTransactionsForSerie(int serieid) {
		    List<Transaktion> transactions = new ArrayList<Transaktion>();
		    
		    Cursor cursor = database.query(MySQLiteHelper.TABLE_TRANSACTIONS,
		        transactionAllColumns, getDBWhereClauseSpecificSerie(serieid), null, null, null, "year DESC , month DESC,day DESC");

		    cursor.moveToFirst();
		    	    
		    while (!cursor.isAfterLast()) {
		      Transaktion transaction = cursorToTransaction(cursor);
		      transactions.add(transaction);
		      cursor.moveToNext();
		      Log.d("Fennevel Debug", "Found a Transaction");
		    }
		    // Make sure to close the cursor
		    cursor.close();
		    return transactions;
		  }
	  
	  public List<Serie> getAllSerien() {
		    List<Serie> serien = new ArrayList<Serie>();
		    
		    Cursor cursor = database.query(MySQLiteHelper.TABLE_SERIEN,
		        serieAllColumns, null, null, null, null, null);

		    cursor.moveToFirst();
		    	    
		    while (!cursor.isAfterLast()) {
		      Serie transaction = cursorToSerie(cursor);
		      serien.add(transaction);
		      cursor.moveToNext();
		    }
		    // Make sure to close the cursor
		    cursor.close();
		    return serien;
		  }
	  
	  /**
	   * When showSpareinlage is false, the row with id 17 is left out.
	   */
	  public List<Type> getAllTypes(boolean showSpareinlage,Context ctx) {
		    List<Type> types = new ArrayList<Type>();
		    
		    Cursor cursor;
		    if(showSpareinlage) cursor = database.query(MySQLiteHelper.TABLE_TYPES,
			        typeAllColumns, null, null, null, null, null);
		    else  cursor = database.query(MySQLiteHelper.TABLE_TYPES,
			        typeAllColumns, MySQLiteHelper.COLUMN_ID + "!=17", null, null, null, null);
		    
		    

		    cursor.moveToFirst();
		    
		    while (!cursor.isAfterLast()) {
		      Type type = cursorToType(cursor,ctx);
		      types.add(type);
		      cursor.moveToNext();
		    }
		    // Make sure to close the cursor
		    cursor.close();
		    return types;
		  }
	  /**
	   * Because id 17 is excluded and types.get(0) is unguarded, getType(17) or an unknown id
	   * throws IndexOutOfBoundsException.
	   */
	  public Type getType(int id,Context ctx)
	  {
		  List<Type> types = new ArrayList<Type>();
		    
		    Cursor cursor = database.query(MySQLiteHelper.TABLE_TYPES,
			        typeAllColumns, MySQLiteHelper.COLUMN_ID + "!=17" + " AND " + MySQLiteHelper.COLUMN_ID + " == "+ id, null, null, null, MySQLiteHelper.COLUMN_TEXT + " ASC");
		    

		    cursor.moveToFirst();
		    
		    while (!cursor.isAfterLast()) {
		      Type type = cursorToType(cursor,ctx);
		      types.add(type);
		      cursor.moveToNext();
		    }
		    // Make sure to close the cursor
		    cursor.close();
		    return types.get(0);
	  }
	  
	  /**
	   * Builds "iseinnahme=1", plus " AND _id!=17" when showSpareinlage is false. Rows are sorted
	   * by the stored text, not by the localized name that cursorToType may substitute.
	   */
	  public List<Type> getAllIncomeTypes(boolean showSpareinlage,Context ctx) {
		    List<Type> types = new ArrayList<Type>();
		    
		    String whereClause = getDBWhereClausePositive(1);
		    if(!showSpareinlage) whereClause += " AND " + MySQLiteHelper.COLUMN_ID + "!=17";		    
		    
		    Cursor cursor = database.query(MySQLiteHelper.TABLE_TYPES,
			        typeAllColumns, 
			        whereClause,
			        null, null, null, MySQLiteHelper.COLUMN_TEXT + " ASC");
		    

		    cursor.moveToFirst();
		    
		    while (!cursor.isAfterLast()) {
		      Type type = cursorToType(cursor,ctx);
		      types.add(type);
		      cursor.moveToNext();
		    }
		    // Make sure to close the cursor
		    cursor.close();
		    return types;
		  }
	  
	  /**
	   * Same filter as getAllIncomeTypes with iseinnahme=0, but without an ORDER BY.
	   */
	  public List<Type> getAllExpenseTypes(boolean showSpareinlage,Context ctx) {
		    List<Type> types = new ArrayList<Type>();
		    
		    String whereClause = getDBWhereClausePositive(0);
		    if(!showSpareinlage) whereClause += " AND " + MySQLiteHelper.COLUMN_ID + "!=17";	
		    
		    
		    Cursor cursor = database.query(MySQLiteHelper.TABLE_TYPES,
			        typeAllColumns, 
			        whereClause,
			        null, null, null, null);
			    

		    cursor.moveToFirst();
		    
		    while (!cursor.isAfterLast()) {
		      Type type = cursorToType(cursor,ctx);
		      types.add(type);
		      cursor.moveToNext();
		    }
		    // Make sure to close the cursor
		    cursor.close();
		    return types;
		  }
	  
	  /**
	   * One Transaktion per month and year holding that month's summed income, newest first. Type
	   * is fixed to 20, day to 1 and isEinnahme to 1. getSavedAmount relies on the month and year
	   * fields.
	   */
	  public ArrayList<Transaktion> getAllEarnings()
	  {
		  ArrayList<Transaktion> transactions = new ArrayList<Transaktion>();
		  String nameForColumnSum = "columnSum";
		  Cursor cursor = database.rawQuery("SELECT SUM(price) AS "+nameForColumnSum+" , month , year, type_id FROM transactions3 WHERE iseinnahme = 1 GROUP BY month , year ORDER BY year DESC , month DESC", null);
		  
		  cursor.moveToFirst();
		  
		  int colSum =cursor.getColumnIndex(nameForColumnSum);
		  int colMonth =cursor.getColumnIndex(MySQLiteHelper.COLUMN_MONTH);
		  int colYear =cursor.getColumnIndex(MySQLiteHelper.COLUMN_YEAR);
		  // getColumnIndex returns -1 for a column absent from the result, and the check below
		  // relies on that.
		  int colSerieID =cursor.getColumnIndex(MySQLiteHelper.COLUMN_SERIE_ID);
		  
		  while (!cursor.isAfterLast()) {
			  	// serie_id is not part of the selected columns
			  	int serieID = colSerieID >= 0 ? cursor.getInt(colSerieID) : 1;
			  	Transaktion t1 = new Transaktion(0L, cursor.getDouble(colSum), 20, 1,cursor.getInt(colMonth),cursor.getInt(colYear),1,serieID);
			    transactions.add(t1);
		        cursor.moveToNext();
		        
		      }
		  
		  cursor.close();
		  return transactions;
	  }
	  
	  /**
	   * Expense counterpart of getAllEarnings: it sums iseinnahme 0 rows per month and year, with
	   * isEinnahme 0 and serie id 1 fixed.
	   */
	  public ArrayList<Transaktion> getAllSpendings()
	  {
		  ArrayList<Transaktion> transactions = new ArrayList<Transaktion>();
		  String nameForColumnSum = "columnSum";
		  String query = "SELECT SUM(price) AS "+nameForColumnSum+" , month , year, type_id FROM transactions3 WHERE iseinnahme = 0 GROUP BY month , year ORDER BY year DESC , month DESC";

		  Cursor cursor = database.rawQuery(query, null);
		  
		  cursor.moveToFirst();
		  
		  int colSum =cursor.getColumnIndex(nameForColumnSum);
		  int colMonth =cursor.getColumnIndex(MySQLiteHelper.COLUMN_MONTH);
		  int colYear =cursor.getColumnIndex(MySQLiteHelper.COLUMN_YEAR);
		  
		  while (!cursor.isAfterLast()) {
			  	Transaktion t1 = new Transaktion(0L, cursor.getDouble(colSum), 20, 1,cursor.getInt(colMonth),cursor.getInt(colYear),0,1);
			  	transactions.add(t1);
		        cursor.moveToNext();
		        
		      }
		  
		  cursor.close();
		  return transactions;
	  }
	  
	  /**
	   * Orders rows by day descending, then by type id ascending.
	   */
	  public List<Transaktion> getAllTransactionsForMonth(int month, int year) {
		    List<Transaktion> transactions = new ArrayList<Transaktion>();
		    
		    Cursor cursor = database.query(MySQLiteHelper.TABLE_TRANSACTIONS,
			        transactionAllColumns, getDBWhereClauseSpecificMonth(month, year), null, null, null, "day DESC ,type_id ASC");

		    cursor.moveToFirst();
		    	    
		    while (!cursor.isAfterLast()) {
		      Transaktion transaction = cursorToTransaction(cursor);
		      transactions.add(transaction);
		      cursor.moveToNext();
		    }
		    // Make sure to close the cursor
		    cursor.close();
		    return transactions;
		  }
	  
	  
	  /**
	   * Returns true when at least one months row matches. addMonth does not check for duplicates,
	   * so a month can appear more than once.
	   */
	  public boolean monthIsAlreadyinDB(int month,int year)
	  {
		  Cursor cursor = database.query(MySQLiteHelper.TABLE_MONTHS,
		        monthAllColumns, getDBWhereClauseSpecificMonth(month,year), null,
		        null, null, null);
		    cursor.moveToFirst();
		    
		    boolean returnvalue = true;
			// Both branches close the cursor before returning.
			if(cursor.getCount() == 0)
			{				
				returnvalue = false;				
				cursor.close();
			}
			else
			{
				cursor.close();
			}
			
			return returnvalue;
	  }
	  
	  /**
	   * Same existence test as monthIsAlreadyinDB, run against sparmonth.
	   */
	  public boolean sparMonthIsAlreadyinDB(int month,int year)
	  {
		  Cursor cursor = database.query(MySQLiteHelper.TABLE_SPAR_MONTHS,
		        monthAllColumns, getDBWhereClauseSpecificMonth(month,year), null,
		        null, null, null);
		    cursor.moveToFirst();
		    
		    boolean returnvalue = true;
			if(cursor.getCount() == 0)
			{				
				returnvalue = false;				
				cursor.close();
			}
			else
			{
				cursor.close();
			}
			
			return returnvalue;
	  }
	  
	  /**
	   * For month 3 and year 12 this returns "month=3 and year=12"; the ints are concatenated
	   * directly into the SQL.
	   */
	  private String getDBWhereClauseSpecificMonth(int month,int year)
	  {
		  return  MySQLiteHelper.COLUMN_MONTH + "=" + month + " and " + MySQLiteHelper.COLUMN_YEAR + "=" + year;
	  }
	  
	  private String getDBWhereClauseSpecificSerie(int serieId)
	  {
		  return  MySQLiteHelper.COLUMN_SERIE_ID + "=" + serieId;
	  }
	  
	  /**
	   * 1 selects income rows and 0 selects expense rows.
	   */
	  private String getDBWhereClausePositive(int transtype)
	  {
		  return  MySQLiteHelper.COLUMN_IS_EINNAHME + "=" + transtype;
	  }
	  
	  
	  

	  /**
	   * Reads the current row by position in transactionAllColumns order. Returns null for an
	   * empty cursor, so a failed read-back in a create method yields null.
	   */
	  private Transaktion cursorToTransaction(Cursor cursor) {
	    Transaktion transaction = null;
	    
		if(cursor.getCount() > 0)
		{			
		    transaction = new Transaktion(cursor.getLong(0), cursor.getDouble(1), cursor.getInt(2),cursor.getInt(3),cursor.getInt(4),cursor.getInt(5),cursor.getInt(6),cursor.getInt(7));
		}
	    return transaction;
	  }
	  
	  /**
	   * spartrans has no serie_id, so serie id is fixed to 1 and position 7 is taken as the title.
	   */
	  private Transaktion cursorToSparTransaction(Cursor cursor) {
		    Transaktion transaction = null;
		    
			if(cursor.getCount() > 0)
			{			
			    transaction = new Transaktion(cursor.getLong(0), cursor.getDouble(1), cursor.getInt(2),cursor.getInt(3),cursor.getInt(4),cursor.getInt(5),cursor.getInt(6),1);
			    transaction.setTitle(cursor.getString(7));
			}
		    return transaction;
		  }
	  
	  /**
	   * Positions 0 to 7 follow serieAllColumns; position 7 is the weekly value stored by
	   * createSerie.
	   */
	  private Serie cursorToSerie(Cursor cursor) {
		    Serie serie = null;
		    
			if(cursor.getCount() > 0)
			{			
			    serie = new Serie(cursor.getLong(0), cursor.getDouble(1), cursor.getInt(2),cursor.getInt(3),cursor.getInt(4),cursor.getInt(5),cursor.getInt(6),cursor.getInt(7));
			}
		    return serie;
		  }
	  
	  /**
	   * Ids 1 to 21 take their name from R.array.types at index id-1, so id 5 uses types[4].
	   * Higher ids keep the stored text, and the array must hold at least 21 entries.
	   */
	  private Type cursorToType(Cursor cursor,Context ctx) {
		    Type type = null;
		    
			if(cursor.getCount() > 0)
			{	
				boolean einnahme = true;
				// Any non-zero iseinnahme counts as income.
				if(cursor.getInt(1) == 0)einnahme = false;
				int typeID = (int) cursor.getLong(0);
				String name = cursor.getString(3);
				
				// built-in types take their localized name from the resources
				if(typeID <= 21)
				{
					String[] types = ctx.getResources().getStringArray(R.array.types);
			    	name = types[typeID-1];
				}
				
			    type = new Type(typeID, einnahme, name, cursor.getInt(2));
			    Log.d("Fennevel Debug",""+ typeID);
			}
		    return type;
		  }
	  
	  
	  /**
	   * Only records the month through addMonth and always returns true.
	   */
	  public boolean addMonthlyTransactions(int month, int year,SharedPreferences pref)
		{
			addMonth(month,year);
			return true;
		}
	  
	  /**
	   * Converts a finished month's balance into a saving transaction and always returns true.
	   */
	  public boolean addSparMonthlyTransactions(int month, int year,SharedPreferences pref,Context ctx)
		{
		 
		  
		  	Calendar c = Calendar.getInstance();
		  	// Calendar.MONTH is zero-based (0 is January), so callers must number months the same
		  	// way for the current-month test to match.
		  	int cmonth = c.get(Calendar.MONTH);
		  	int cyear = c.get(Calendar.YEAR);
		  	
		  	// The current month returns true without recording a sparmonth row or creating a
		  	// saving transaction.
		  	if(month == cmonth && year == cyear) return true;
		  
			
		  	// After this, sparMonthIsAlreadyinDB returns true for the month.
		  	addSparMonth(month,year);
			
			double amount = getAmountForMonth(month,year);
			
			// A negative balance is clamped, so -40 becomes a saving of 0.
			if(amount < 0.0)amount = 0.0;
			
			// The id 1 is not written; createSparTransaction lets autoincrement assign the real
			// _id.
			Transaktion temp = new Transaktion(1L, amount, 1, 1, month, year, 1, 1);
			temp.setTitle(UiUtil.getMonthName(month, ctx));
			
			createSparTransaction(temp);
			
			return true;
		}
	  
	  /**
	   * Income adds and expenses subtract. Example: income 500 with expenses of 120 and 80 gives
	   * 300.
	   */
	  public double getAmountForMonth(int month,int year)
	  {
		  List<Transaktion> list = getAllTransactionsForMonth(month, year);
		  double amount = 0.0;
		  for(Transaktion t : list)
		  {
			  if(t.getIsEinnahme() == 0)amount -=t.getAmount();
			  else amount += t.getAmount();
		  }
		  return amount;
	  }
	  
	  /**
	   * Inserts without checking for an existing row for the same month and year.
	   */
	  public void addSparMonth(int month,int year)
	  {
		  ContentValues values = new ContentValues();		 	    
		    values.put(MySQLiteHelper.COLUMN_MONTH, month);
		    values.put(MySQLiteHelper.COLUMN_YEAR, year);
		    
		    database.insert(MySQLiteHelper.TABLE_SPAR_MONTHS, null,
		        values);
		    
	  }
	  
	  /**
	   * Inserts a months row; monthIsAlreadyinDB then reports the month as present.
	   */
	  public void addMonth(int month,int year)
	  {
		  ContentValues values = new ContentValues();		 	    
		    values.put(MySQLiteHelper.COLUMN_MONTH, month);
		    values.put(MySQLiteHelper.COLUMN_YEAR, year);
		    long insertId = database.insert(MySQLiteHelper.TABLE_MONTHS, null,
		        values);
		    Cursor cursor = database.query(MySQLiteHelper.TABLE_TRANSACTIONS,
		        transactionAllColumns, MySQLiteHelper.COLUMN_ID + " = " + insertId, null,
		        null, null, null);
		    cursor.moveToFirst();		    
		    cursor.close();
	  }
}
