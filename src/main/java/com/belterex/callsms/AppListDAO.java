/*
 * Reads and writes the applist table through the shared database from DatabaseUtil. saveApp
 * inserts one name, getAllApps turns each row into a map keyed by AppListDetailKey, and
 * deleteAllRecord empties the table. Each method catches every exception and reports failure
 * through its result: -1, a shorter or empty list, or false.
 */
package com.belterex.callsms;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppListDAO {

private static final String INSERT_APP = "INSERT INTO applist(N_Name) Values(?)";
  
	
	/**
	 * Returns the new row id from executeInsert, or -1 when the database is unavailable or the
	 * insert fails.
	 */
	public static long saveApp(String app)
	{
		   long response = -1;
		   SQLiteStatement st = null;
		   try 
		   {
			   SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
			   
		       st = db.compileStatement(INSERT_APP);
		
		       //Bind the values you wanna pass in your query
		       st.bindString(1, app); 
		      
		       response = st.executeInsert();
		       st.close();
		   } 
		   catch (Exception e) 
			{
				response = -1;
				e.printStackTrace();
		    } 
		    finally 
		    {
		         DatabaseUtil.closeResource(st, null);
		    }
		    return response;
		    
	}
	public static List<HashMap<String, String>> getAllApps(Context context) 
	{
		 List<HashMap<String, String>> list = new ArrayList<HashMap<String,String>>();
		 Cursor cursor = null;
		 
		 String SELECT_ALL_APPS = "SELECT * FROM applist";
		 
		 try 
		 {

		      SQLiteDatabase db = null;

		      try
		      {
		                // Only this method recovers from DbException: it initialises the database
		                // named notifi_master at version 1 with empty create and upgrade hooks,
		                // then asks again.
		                db = DatabaseUtil.getDatabaseInstance();
		      }

		      //Initialise the database if it is not yet available, then retry
		      
		      catch(DbException e){
		                DatabaseUtil.init(context, "notifi_master", 1,

		                new DatabaseConfig()
		                {
		                    @Override
		                    public void onUpgrade(SQLiteDatabase db) throws Exception {
		                    }
		                    @Override
		                    public void onCreate(SQLiteDatabase db) throws Exception {
		                    }
		                });
		                db = DatabaseUtil.getDatabaseInstance();
		      }
		      
		      //Execute the SQLite query as raw
		      cursor = db.rawQuery(SELECT_ALL_APPS, null);
		      // Column 0 is read as the id and column 1 as the name, so this depends on the
		      // table's column order; an empty table yields an empty list, and an error mid-loop
		      // keeps rows already read.
		      while (cursor.moveToNext()) 
		      {
		          HashMap<String, String> hashMap = new HashMap<String, String>();
		          hashMap.put(AppListDetailKey.app_id,   cursor.getString(0));
		          hashMap.put(AppListDetailKey.app_name, cursor.getString(1));
		          list.add(hashMap);
		      }
		 } 
		 catch (Exception e) 
		 {
		      e.printStackTrace();
		 } 
		 finally 
		 {
		       DatabaseUtil.closeResource(null, cursor);
		  }
		  return list;
	}
	
	public static boolean deleteAllRecord() 
	{
		   String DELETE_ALL_RECORDS = "DELETE FROM applist";
		   SQLiteStatement stmt = null;
		   boolean  response    =false;
		   try 
		   {
	           SQLiteDatabase db = DatabaseUtil.getDatabaseInstance();
		
			  //Execute the SQL query
		      stmt = db.compileStatement(DELETE_ALL_RECORDS);
		      stmt.execute();
		      stmt.close();
		      // Reached only after execute returns, so deleting from an already empty table also
		      // gives true.
		      response = true;
		   } 
		   catch (Exception e) 
		   {
		      e.printStackTrace();
		      response = false;
		   } 
		   finally 
		   {
		       DatabaseUtil.closeResource(stmt, null);
		   }
		      return response;
	}
}
