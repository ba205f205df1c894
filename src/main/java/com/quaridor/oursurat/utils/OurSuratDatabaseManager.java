/*
 * Static helpers that read and write the area and module-constant tables, so callers never handle
 * connections themselves. Each method builds a fresh OurSuratDatabase from the given Context,
 * opens it, does one insert, update, delete or query through it, and closes it again, so no
 * connection is held between calls. Query methods turn cursor rows into AreasObject or
 * ModuleConstantsObject values or single strings, and most methods catch and print exceptions
 * instead of passing them on. The name, version and table constants here are also what the
 * database class uses to build its schema.
 */
package com.quaridor.oursurat.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.quaridor.oursurat.objects.AreasObject;
import com.quaridor.oursurat.objects.ModuleConstantsObject;

import java.util.ArrayList;

public class OurSuratDatabaseManager {
	public static final String DATABASE_NAME = "database_oursurat";
	
	/**
	 * Raising this number makes the helper run onUpgrade, which only creates tables that are
	 * missing.
	 */
	public static final int DATABASE_VERSION = 2;

	public static final String KEY_ID = "id";
	
	public static final String TABLE_AREA = "table_area" ;
	public static final String TABLE_MODULE_CONSTANTS = "table_module_constants" ;
	
	/**
	 * Returns true when open and the insert call completed without throwing; the boolean from
	 * insertInToTable is not consulted.
	 */
	public static boolean insertIntoTable (Context ctx, String tablename, ArrayList<String> key, ArrayList<String> value)
	{
		boolean flag = false;
		OurSuratDatabase database = new OurSuratDatabase (ctx);

		try
		{
			database = database.open ();
			database.insertInToTable (tablename, key, value);
			database.close ();
			flag = true;
		}
		catch (Exception e)
		{
			e.printStackTrace ();
		}

		return flag;
	}
	
	public static boolean deleteFromTableWithUniqueId (Context ctx, String tableName, String key, String value)
	{
		boolean flag = false;
		OurSuratDatabase database = new OurSuratDatabase (ctx);
		try
		{
			database = database.open ();
			// sqlEscapeString wraps the value in single quotes and doubles any inner quote, so
			// O'Neil becomes 'O''Neil', and a null value becomes the text 'null'. key is inserted
			// as written, without quoting.
			String whereClause = key + " = " + DatabaseUtils.sqlEscapeString (String.valueOf (value));
			database.deleteFromTable (tableName, whereClause);
			database.close ();

			flag = true;
		}
		catch (Exception e)
		{
			e.printStackTrace ();
		}
		return flag;
	}
	
	/**
	 * Updates the rows where the column named key holds value. There is no try block here, so
	 * errors from open propagate to the caller.
	 */
	public static void updateTableWithUniqueId (Context ctx, String tableName, String key, String value,
			ArrayList<String> fieldsArray, ArrayList<String> valuesArray)
	{
		OurSuratDatabase database = new OurSuratDatabase (ctx);
		database = database.open ();
		// updateInToTable binds value to the ? placeholder; a null value makes it update every row
		// of the table instead.
		String whereClause = key + " =?";
		database.updateInToTable (tableName, fieldsArray, valuesArray, whereClause, value);
		database.close ();
	}
	
	public static boolean deleteFromTableWithId (Context ctx, String tableName, String value)
	{
		boolean flag = false;
		OurSuratDatabase database = new OurSuratDatabase (ctx);
		try
		{
			database = database.open ();
			
				// Matches on the column named by KEY_ID, quoting the value the same way as
				// deleteFromTableWithUniqueId.
				String whereClause = KEY_ID + " = " + DatabaseUtils.sqlEscapeString (String.valueOf (value));
				database.deleteFromTable (tableName, whereClause);
			
			
			flag = true;
		}
		catch (Exception e)
		{
			e.printStackTrace ();
		}
		finally
		{
			// Closing in finally releases the helper even when the delete throws.
			database.close ();
		}
		return flag;
	}
	
	public static boolean deleteAllRecordsFromTable (Context ctx, String tableName)
	{
		boolean flag = false;
		OurSuratDatabase database = new OurSuratDatabase (ctx);
		try
		{
			database = database.open ();
			
			// The 0 or 1 from truncateTable is not checked, so the result only shows whether open
			// or the call threw.
			database.truncateTable (tableName);
			
			flag = true;
		}
		catch (Exception e)
		{
			e.printStackTrace ();
		}
		finally
		{
			database.close ();
		}
		return flag;
	}
	
	public static ArrayList<AreasObject> getAllAreas(Context ctx) {
		ArrayList<AreasObject> areaArrayList = new ArrayList<AreasObject>();
		OurSuratDatabase database = new OurSuratDatabase(ctx);
		try {
			database.open();

			// rowid is exposed as _id next to every column, and order by area sorts the rows by
			// area name.
			Cursor c = database
					.getDataWithQuery("select rowid _id,* from " + TABLE_AREA + " order by area");

			if (c != null && c.getCount() == 0) {
				c.close();
			} else if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				do {

					AreasObject area = new AreasObject();
					area.setOursurat_area_id(c.getString(c
							.getColumnIndex("oursurat_area_id")));
					area.setArea(c.getString(c.getColumnIndex("area")));
					area.setParent(c.getString(c.getColumnIndex("parent")));
					
					// Rows with an empty area name are skipped. A null name throws here, and the
					// catch then returns the rows gathered so far.
					if(!area.getArea().equals("")){
					areaArrayList.add(area);
					}

				} while (c.moveToNext());

				c.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.close();
		}
		return areaArrayList;
	}
	
	public static ArrayList<ModuleConstantsObject> getAllModules(Context ctx) {
		ArrayList<ModuleConstantsObject> areaArrayList = new ArrayList<ModuleConstantsObject>();
		OurSuratDatabase database = new OurSuratDatabase(ctx);
		try {
			database.open();

			// Unlike the area readers, this filters out no rows and sets no order, so modules come
			// back in whatever order SQLite returns them.
			Cursor c = database
					.getDataWithQuery("select rowid _id,* from "+TABLE_MODULE_CONSTANTS);

			if (c != null && c.getCount() == 0) {
				c.close();
			} else if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				do {

					ModuleConstantsObject module = new ModuleConstantsObject();
					module.setOursurat_module_id(c.getString(c
							.getColumnIndex("oursurat_module_id")));
					module.setName(c.getString(c.getColumnIndex("name")));
					module.setConfig(c.getString(c.getColumnIndex("config")));
					
				
					areaArrayList.add(module);
				

				} while (c.moveToNext());

				c.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.close();
		}
		return areaArrayList;
	}
	
	public static ArrayList<AreasObject> getMainAreas(Context ctx) {
		ArrayList<AreasObject> areaArrayList = new ArrayList<AreasObject>();
		OurSuratDatabase database = new OurSuratDatabase(ctx);
		try {
			database.open();

			// LIKE '%ROOT%' matches any parent containing ROOT, ignoring case for ASCII letters in
			// SQLite, so both ROOT and root_1 match. A row whose parent is NULL matches neither
			// this nor the NOT LIKE in getSubAreas.
			Cursor c = database
					.getDataWithQuery("select rowid _id,* from " + TABLE_AREA + " where "  + "parent LIKE '%ROOT%' order by area"  );

			if (c != null && c.getCount() == 0) {
				c.close();
			} else if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				do {

					AreasObject area = new AreasObject();
					area.setOursurat_area_id(c.getString(c
							.getColumnIndex("oursurat_area_id")));
					area.setArea(c.getString(c.getColumnIndex("area")));
					area.setParent(c.getString(c.getColumnIndex("parent")));
					
					if(!area.getArea().equals("")){
					areaArrayList.add(area);
					}

				} while (c.moveToNext());

				c.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.close();
		}
		return areaArrayList;
	}
	
	public static ArrayList<AreasObject> getSubAreas(Context ctx) {
		ArrayList<AreasObject> areaArrayList = new ArrayList<AreasObject>();
		OurSuratDatabase database = new OurSuratDatabase(ctx);
		try {
			database.open();

			// For non-null parents this is the exact complement of getMainAreas, so together the
			// two return every named area once.
			Cursor c = database
					.getDataWithQuery("select rowid _id,* from " + TABLE_AREA + " where "  + "parent NOT LIKE '%ROOT%' order by area"  );

			if (c != null && c.getCount() == 0) {
				c.close();
			} else if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				do {

					AreasObject area = new AreasObject();
					area.setOursurat_area_id(c.getString(c
							.getColumnIndex("oursurat_area_id")));
					area.setArea(c.getString(c.getColumnIndex("area")));
					area.setParent(c.getString(c.getColumnIndex("parent")));
					
					if(!area.getArea().equals("")){
					areaArrayList.add(area);
					}

				} while (c.moveToNext());

				c.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.close();
		}
		return areaArrayList;
	}
	
	/**
	 * Looks up the area name for an id. With no matching row it returns areaId unchanged; if
	 * several rows match, the last row read wins.
	 */
	public static String getAreaByAreaId(Context ctx, String areaId) {
		AreasObject area = new AreasObject();
		OurSuratDatabase database = new OurSuratDatabase(ctx);
		try {
			database.open();

			Cursor c = database
					.getDataWithQuery("select * from " + TABLE_AREA + " where "  + "oursurat_area_id =" + DatabaseUtils.sqlEscapeString(String.valueOf(areaId))  );

			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				do {

					
					area.setOursurat_area_id(c.getString(c
							.getColumnIndex("oursurat_area_id")));
					area.setArea(c.getString(c.getColumnIndex("area")));
					area.setParent(c.getString(c.getColumnIndex("parent")));
					

				} while (c.moveToNext());

				c.close();
			}else{
				if (c != null) {
					c.close();
				}
				return areaId;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.close();
		}
		return area.getArea();
	}
	
	public static String getModuleIdByModuleConfigName(Context ctx, String moduleConfigName) {
		
		// Stays empty when no row has this config, so an unknown config name returns an empty
		// string.
		String moduleId = "";
		OurSuratDatabase database = new OurSuratDatabase(ctx);
		try {
			database.open();

			Cursor c = database
					.getDataWithQuery("select * from " + TABLE_MODULE_CONSTANTS + " where "  + "config =" + DatabaseUtils.sqlEscapeString(String.valueOf(moduleConfigName))  );

			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				do {

					
					moduleId = c.getString(c
							.getColumnIndex("oursurat_module_id"));
					

				} while (c.moveToNext());

				c.close();
			}else{
				if (c != null) {
					c.close();
				}
				return moduleId;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.close();
		}
		return moduleId;
	}
	
	/**
	 * The reverse of getAreaByAreaId: returns the id for an area name, and the last match if
	 * several rows share that name. With no match the AreasObject is never filled, so the result
	 * is whatever a new AreasObject holds for its id.
	 */
	public static String getAreaIdByArea(Context ctx, String areaString) {
		AreasObject area = new AreasObject();
		OurSuratDatabase database = new OurSuratDatabase(ctx);
		try {
			database.open();

			Cursor c = database
					.getDataWithQuery("select * from " + TABLE_AREA + " where "  + "area =" + DatabaseUtils.sqlEscapeString(String.valueOf(areaString))  );

			if (c != null && c.getCount() > 0) {
				c.moveToFirst();
				do {

					
					area.setOursurat_area_id(c.getString(c
							.getColumnIndex("oursurat_area_id")));
					area.setArea(c.getString(c.getColumnIndex("area")));
					area.setParent(c.getString(c.getColumnIndex("parent")));
					

				} while (c.moveToNext());

				c.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.close();
		}
		return area.getOursurat_area_id();
	}
	
	
	
	
	
	
}
