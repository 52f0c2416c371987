package com.belterex.callsms;

import android.database.sqlite.SQLiteDatabase;

/**
 * Hooks passed to DatabaseUtil.init. Implementations may throw any Exception.
 */
public abstract class DatabaseConfig 
{
	     /*
	      * Called when the database is created
	      */
	     public abstract void onCreate(SQLiteDatabase db) throws Exception;

	     /*
	      * Called when the database version is upgraded
	      */
	     public abstract void onUpgrade(SQLiteDatabase db) throws Exception;
}
