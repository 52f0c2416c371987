/*
 * Keeps one process-wide SQLiteDatabase behind static calls: init has to run before
 * getDatabaseInstance, which throws DbException until then, and closeResource closes whichever of
 * a statement and a cursor is non-null. Creation and upgrade go through an anonymous
 * SQLiteOpenHelper that hands the open database to the DatabaseConfig hooks.
 */
package com.belterex.callsms;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Holds the one SQLite database of the app. init opens or creates it; on creation the schema file
 * of the same name in assets (name + ".sql", one statement per ";") is run before the config's
 * onCreate hook.
 */
public class DatabaseUtil {
	private static SQLiteDatabase database;

	public static void init(final Context context, final String name, int version, final DatabaseConfig config) {
		SQLiteOpenHelper helper = new SQLiteOpenHelper(context.getApplicationContext(), name, null, version) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(name + ".sql"), "UTF-8"));
					StringBuilder schema = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null) {
						schema.append(line).append('\n');
					}
					reader.close();
					// The split is purely textual, so each piece between semicolons runs as its
					// own statement. Blank pieces, such as the tail after the last semicolon, are
					// skipped.
					for (String statement : schema.toString().split(";")) {
						if (statement.trim().length() > 0) {
							db.execSQL(statement);
						}
					}
					config.onCreate(db);
				} catch (Exception e) {
					// Wrapping lets the checked asset-read error leave the callback, so it
					// surfaces from getWritableDatabase in init.
					throw new RuntimeException(e);
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				try {
					config.onUpgrade(db);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		};
		// onCreate or onUpgrade runs here, before init returns; calling init again replaces the
		// stored reference.
		database = helper.getWritableDatabase();
	}

	public static SQLiteDatabase getDatabaseInstance() throws DbException {
		if (database == null) {
			throw new DbException("Database is not initialised: call DatabaseUtil.init first");
		}
		return database;
	}

	public static void closeResource(SQLiteStatement statement, Cursor cursor) {
		if (statement != null) {
			statement.close();
		}
		if (cursor != null) {
			cursor.close();
		}
	}
}
