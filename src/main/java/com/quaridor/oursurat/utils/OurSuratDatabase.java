/*
 * Wraps one SQLite database in a small data-access object: the constructor stores a Context, open
 * builds a DatabaseHelper and takes a writable handle, and the insert, update, query and delete
 * methods then run against that handle until close releases the helper. Every data method needs
 * open to have been called first, because database is only set there. The nested DatabaseHelper
 * creates the area and module-constant tables on first use and runs the same create statements
 * again on upgrade.
 */
package com.quaridor.oursurat.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class OurSuratDatabase
{
	public DatabaseHelper dbHelper ;
	public SQLiteDatabase database ;
	/**
	 * Static, so every instance shares it; each constructor call replaces it, and open uses
	 * whichever Context was stored last.
	 */
	private static Context context = null;

	/**
	 * IF NOT EXISTS lets onUpgrade reuse these statements without failing on, or dropping, tables
	 * that already exist.
	 */
	private static final String CREATE_AREA_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ OurSuratDatabaseManager.TABLE_AREA + "(oursurat_area_id TEXT,area TEXT,parent TEXT)";
	
	private static final String CREATE_MODULE_CONSTANT_TABLE = "CREATE TABLE IF NOT EXISTS "
		+ OurSuratDatabaseManager.TABLE_MODULE_CONSTANTS + "(oursurat_module_id TEXT,name TEXT,config TEXT)";

	// database constructor
	public OurSuratDatabase (Context ctx)
	{
		context = ctx;
	}

	public OurSuratDatabase open () throws SQLException
	{
		dbHelper = new DatabaseHelper (context);
		database = dbHelper.getWritableDatabase ();
		return this;
	}

	public void close ()
	{
		try
		{
			dbHelper.close ();
		}
		catch (Exception e)
		{
			e.printStackTrace ();
		}
	}

	/**
	 * Pairs key.get(i) with value.get(i) into one row, so value must have at least as many entries
	 * as key. The result is true once the row has been built, whether or not insert succeeded,
	 * because insert errors are caught inside.
	 */
	public boolean insertInToTable (String tablename, ArrayList<String> key, ArrayList<String> value)
	{
		boolean flag = false;
		ContentValues cv = new ContentValues ();
		try
		{
			for (int i = 0; i < key.size (); i++)
			{
				cv.put (key.get (i), value.get (i));
			}
			try
			{
				database.insert (tablename, null, cv);
			}
			catch (Exception ex)
			{
				ex.printStackTrace ();
			}

			flag = true;
		}
		catch (Exception e)
		{
			e.printStackTrace ();
		}

		return flag;
	}

	public boolean updateInToTable (String tablename, ArrayList<String> key, ArrayList<String> value, String wherecql, String value1)
	{
		boolean flag = false;
		ContentValues cv = new ContentValues ();
		try
		{
			for (int i = 0; i < key.size (); i++)
			{
				cv.put (key.get (i), value.get (i));
			}
			// With no value1 there is nothing to bind, so wherecql is not used and every row in
			// the table is updated.
			if (value1 == null)
			{
				database.update (tablename, cv, null, null);
			}
			else
			{
				// wherecql is expected to hold one ? placeholder, which value1 fills.
				database.update (tablename, cv, wherecql, new String[]
				{ value1 });
			}

			flag = true;
		}
		catch (Exception e)
		{
			try
			{
				e.printStackTrace ();
			}
			catch (Exception e1)
			{
			}
		}

		return flag;
	}

	/**
	 * Returns null when the query throws, which is why callers check for null before reading the
	 * cursor.
	 */
	public Cursor getDataWithQuery (String query)
	{
		Cursor c = null;
		try
		{
			c = database.rawQuery (query, null);
		}
		catch (Exception e)
		{
			e.printStackTrace ();
		}
		return c;
	}

	public Cursor getDataFromTable (String tableName, String whereKeyIs)
	{
		Cursor c = null;
		try
		{
			if (whereKeyIs == null)
			{
				c = database.rawQuery (
						"select * from" + " " + tableName, null);
			}
			else
			{
				c = database.rawQuery ("select * from" + " " + tableName
						+ " " + "where" + " " + whereKeyIs, null);
			}

			return c;
		}
		catch (Exception e)
		{
			try
			{
				e.printStackTrace ();
			}
			catch (Exception e1)
			{
			}
			return null;
		}
	}

	/**
	 * whereKeyIs is placed after where exactly as given, so callers must quote any values
	 * themselves. Returns 1 when the statement ran and 0 when it threw.
	 */
	public int deleteFromTable (String tableName, String whereKeyIs)
	{
		int success = 1;
		Cursor c = null;
		try
		{
			// rawQuery hands back a cursor that has not yet run the statement; moveToFirst forces
			// the delete to execute, and close then releases the cursor.
			c = database.rawQuery ("delete from" + " " + tableName + " "
					+ "where" + " " + whereKeyIs, null);
			{
				c.moveToFirst ();
				c.close ();
				success = 1;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace ();
			success = 0;
		}
		return success;
	}

	public int truncateTable (String tableName)
	{
		int success = 1;
		Cursor c = null;
		try
		{
			// With no where clause this removes every row but keeps the table itself.
			c = database.rawQuery ("delete from" + " " + tableName, null);
			{
				c.moveToFirst ();
				c.close ();
				success = 1;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace ();
			success = 0;
		}
		return success;
	}

	public static class DatabaseHelper extends SQLiteOpenHelper
	{
		public DatabaseHelper (Context context)
		{
			super (context, OurSuratDatabaseManager.DATABASE_NAME, null, OurSuratDatabaseManager.DATABASE_VERSION);
		}

		@Override
		public void onCreate (SQLiteDatabase db)
		{
			Debugger.logE ("xxxx onCreate database");

			db.execSQL (CREATE_AREA_TABLE);
			db.execSQL (CREATE_MODULE_CONSTANT_TABLE);


		}

		@Override
		public void onUpgrade (SQLiteDatabase db, int oldVersion, int newVersion)
		{
			Debugger.logE ("xxxx onUpgrade database");
			try
			{
				// Both create statements use IF NOT EXISTS, so this keeps existing tables and rows
				// and only adds a table that is missing.
				onCreate (db);
			}
			catch (Exception e)
			{
				e.printStackTrace ();
			}
		}
	}
}
