package com.belterex.callsms;

/**
* Custom exception thrown by DatabaseUtil
*/
public class DbException extends Exception 
{
	/**
	 * This is a checked exception, so callers must catch it; getAllApps catches it and
	 * initialises the database.
	 */
	public DbException(String message)
	{
	      super(message);
	}
}
