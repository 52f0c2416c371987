package com.belterex.callsms;

/**
 * Map keys for the rows returned by AppListDAO.getAllApps.
 */
public class AppListDetailKey {
	public static final String app_id  = "id";
	public static final String app_name = "name";
}
