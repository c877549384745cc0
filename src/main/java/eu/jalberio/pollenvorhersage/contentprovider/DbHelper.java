/*
 * Defines the SQLite schema for the app's pollen data and builds or migrates it when the database
 * is opened. The constants name the tables and columns that other code uses to build its SQL.
 * onCreate makes every table, then runs seed statements from PollenManager and from a bundled SQL
 * asset file. onUpgrade brings older schemas up to the current version by falling through its
 * version cases in order. The static statement builders are shared by both paths, so a table has
 * the same layout whether it was created fresh or added during an upgrade.
 */
package eu.jalberio.pollenvorhersage.contentprovider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import eu.jalberio.pollenvorhersage.utilities.AssetProvider;
import eu.jalberio.pollenvorhersage.utilities.PollenManager;

public class DbHelper extends SQLiteOpenHelper
{
	private static final String LOGTAG = DbHelper.class.getSimpleName();
	/**
	 * Kept so onCreate and onUpgrade can build a PollenManager and read the app's assets; neither
	 * has a Context parameter of its own.
	 */
	private Context mContext;

	public static final String DB_NAME = "pollenvorhersage";
	/**
	 * If this is raised, SQLiteOpenHelper calls onUpgrade with the stored old version, so a
	 * matching case must be added there.
	 */
	public static final int DB_VERSION = 3;

	// Tables
	public static final String TABLE_PREFERENCES = "pref";
	public static final String TABLE_LOCATIONS = "locations";
	public static final String TABLE_HISTORY_AMBROSIA = "pollen_history_ambrosia";
	public static final String TABLE_HISTORY_BEIFUSS = "pollen_history_beifuss";
	public static final String TABLE_HISTORY_BIRKE = "pollen_history_birke";
	public static final String TABLE_HISTORY_ERLE = "pollen_history_erle";
	public static final String TABLE_HISTORY_ESCHE = "pollen_history_esche";
	public static final String TABLE_HISTORY_GRAESER = "pollen_history_graeser";
	public static final String TABLE_HISTORY_HASEL = "pollen_history_hasel";
	public static final String TABLE_HISTORY_ROGGEN = "pollen_history_roggen";
	public static final String TABLE_PUSH_POLLENCALENDAR = "push_pollencalendar";
	public static final String TABLE_PUSH_LOCATIONS = "push_locations";
	public static final String TABLE_APPWIDGET = "appwidget";

	// Columns preferences
	public static final String C_PREFKEY = "_id";
	public static final String C_PREFVALUESTRING = "valuestring";

	// Rows preferences
	public static final int PREF_ID_FIRSTSTART = 0;
	/**
	 * Preference rows are addressed by these values in the pref table's integer _id column, with
	 * the value stored as text.
	 */
	public static final int PREF_ID_POLLENJSON = 1;

	// Columns locations
	public static final String C_LOCATIONS_ID = "_id";
	public static final String C_LOCATIONS_NAME = "name";
	public static final String C_LOCATIONS_REGIONID = "regionid";
	public static final String C_LOCATIONS_LAT = "lat";
	public static final String C_LOCATIONS_LNG = "lng";
	public static final String C_LOCATIONS_FAVORITE = "favorite";
	public static final String C_LOCATIONS_SORTORDER = "sortorder";

	// Columns history pollens
	public static final String C_HISTORY_ID = "_id";
	public static final String C_HISTORY_TIMESTAMP = "timestamp";
	public static final String C_HISTORY_P11 = "p11";
	public static final String C_HISTORY_P12 = "p12";
	public static final String C_HISTORY_P20 = "p20";
	public static final String C_HISTORY_P31 = "p31";
	public static final String C_HISTORY_P32 = "p32";
	public static final String C_HISTORY_P41 = "p41";
	public static final String C_HISTORY_P42 = "p42";
	public static final String C_HISTORY_P43 = "p43";
	public static final String C_HISTORY_P50 = "p50";
	public static final String C_HISTORY_P61 = "p61";
	public static final String C_HISTORY_P62 = "p62";
	public static final String C_HISTORY_P71 = "p71";
	public static final String C_HISTORY_P72 = "p72";
	public static final String C_HISTORY_P81 = "p81";
	public static final String C_HISTORY_P82 = "p82";
	public static final String C_HISTORY_P91 = "p91";
	public static final String C_HISTORY_P92 = "p92";
	public static final String C_HISTORY_P101 = "p101";
	public static final String C_HISTORY_P102 = "p102";
	public static final String C_HISTORY_P103 = "p103";
	public static final String C_HISTORY_P111 = "p111";
	public static final String C_HISTORY_P112 = "p112";
	public static final String C_HISTORY_P113 = "p113";
	public static final String C_HISTORY_P121 = "p121";
	public static final String C_HISTORY_P122 = "p122";
	public static final String C_HISTORY_P123 = "p123";
	public static final String C_HISTORY_P124 = "p124";

	// Columns pollencalendar
	public static final String C_PUSH_POLLENCALENDAR_ID = "_id";
	public static final String C_PUSH_HASEL = "hasel";
	public static final String C_PUSH_ERLE = "erle";
	public static final String C_PUSH_BIRKE = "birke";
	public static final String C_PUSH_GRAESER = "graeser";
	public static final String C_PUSH_ROGGEN = "roggen";
	public static final String C_PUSH_BEIFUSS = "beifuss";
	public static final String C_PUSH_AMBROSIA = "ambrosia";
	public static final String C_PUSH_ESCHE = "esche";
	/**
	 * This has the same column name as C_PUSH_POLLENCALENDAR_ID but belongs to the push_locations
	 * table. That table's own per-location row is linked back through locationid.
	 */
	public static final String C_PUSH_LOCATIONS_ID = "_id";
	public static final String C_PUSH_LOCATIONS_LOCATIONID = "locationid";
	/**
	 * Used as an _id row key in the push_pollencalendar table, not as a column name.
	 */
	public static final int PUSH_ID_POLLENCALENDAR = 0;

	// Columns appwidget table
	public static final String C_APPWIDGET_WIDGETID = "_id";
	public static final String C_APPWIDGET_TYPE = "type";
	public static final String C_APPWIDGET_LOCATIONID = "locationid";

	public DbHelper(Context context)
	{
		// A null CursorFactory makes SQLite use its default cursor class.
		super(context, DB_NAME, null, DB_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		/* Erstellung der Tabellen */
		PollenManager pollenManager = new PollenManager(mContext);

		// Preference values are stored only as text, so callers convert numbers or JSON to and
		// from strings themselves.
		String sql_pref = String.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY NOT NULL,%s Text);", TABLE_PREFERENCES,
				C_PREFKEY, C_PREFVALUESTRING);
		String sql_locations = String
				.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY NOT NULL,%s TEXT,%s INTEGER,%s REAL,%s REAL,%s INTEGER,%s INTEGER);", TABLE_LOCATIONS,
						C_LOCATIONS_ID, C_LOCATIONS_NAME, C_LOCATIONS_REGIONID, C_LOCATIONS_LAT, C_LOCATIONS_LNG, C_LOCATIONS_FAVORITE, C_LOCATIONS_SORTORDER);

		try
		{
			db.execSQL(sql_pref);
			db.execSQL(sql_locations);
			// Each pollen type gets its own history table, and all of them share the layout from
			// getCreateStatementTableHistoryPolle.
			db.execSQL(getCreateStatementTableHistoryPolle(TABLE_HISTORY_AMBROSIA));
			db.execSQL(getCreateStatementTableHistoryPolle(TABLE_HISTORY_BEIFUSS));
			db.execSQL(getCreateStatementTableHistoryPolle(TABLE_HISTORY_BIRKE));
			db.execSQL(getCreateStatementTableHistoryPolle(TABLE_HISTORY_ERLE));
			db.execSQL(getCreateStatementTableHistoryPolle(TABLE_HISTORY_ESCHE));
			db.execSQL(getCreateStatementTableHistoryPolle(TABLE_HISTORY_GRAESER));
			db.execSQL(getCreateStatementTableHistoryPolle(TABLE_HISTORY_HASEL));
			db.execSQL(getCreateStatementTableHistoryPolle(TABLE_HISTORY_ROGGEN));
			db.execSQL(getCreateStatementTablePushLocations());
			db.execSQL(getCreateStatementTablePushPollencalendar());
			db.execSQL(getCreateStatementTableAppWidget());
			// The seed rows go in only after all tables exist, because they insert into tables
			// created above.
			db.execSQL(pollenManager.getInsertStatementFirstStart(true));
			db.execSQL(pollenManager.getInsertStatementPushIdPollencalendar());

			AssetProvider assetProvider = AssetProvider.getInstance(mContext.getAssets());
			// The asset is split into single statements because execSQL runs only one statement
			// per call.
			String[] asset = assetProvider.getSqlStatementsForFilename("db_oncreate_v1.sql");

			// The loop starts at 1, so entry 0 of the returned array is never executed. Only the
			// entries after it run.
			for(int i = 1; i < asset.length; i++)
			{
				db.execSQL(asset[i]);
			}
		}
		catch(Exception ex)
		{
			Log.d(LOGTAG, "ERROR - SQLException by DBHelper: " + ex.toString());
			// Rethrown, so the creation is rolled back and the next open tries it again.
			throw new RuntimeException(ex);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Version 1 (alt) -> Version 2 (neu)
		try
		{
			// The cases have no break, so a version 1 database runs the case 1 steps and then the
			// case 2 step. A version 2 database gets only the appwidget table, and version 3
			// matches no case and does nothing.
			switch(oldVersion)
			{
				case 1:
					db.execSQL(getCreateStatementTableHistoryPolle(TABLE_HISTORY_AMBROSIA));
					db.execSQL(getCreateStatementTableHistoryPolle(TABLE_HISTORY_BEIFUSS));
					db.execSQL(getCreateStatementTableHistoryPolle(TABLE_HISTORY_BIRKE));
					db.execSQL(getCreateStatementTableHistoryPolle(TABLE_HISTORY_ERLE));
					db.execSQL(getCreateStatementTableHistoryPolle(TABLE_HISTORY_ESCHE));
					db.execSQL(getCreateStatementTableHistoryPolle(TABLE_HISTORY_GRAESER));
					db.execSQL(getCreateStatementTableHistoryPolle(TABLE_HISTORY_HASEL));
					db.execSQL(getCreateStatementTableHistoryPolle(TABLE_HISTORY_ROGGEN));

					db.execSQL(getCreateStatementTablePushLocations());
					db.execSQL(getCreateStatementTablePushPollencalendar());

					PollenManager pollenManager = new PollenManager(mContext);
					// Favorite locations are read from the existing locations table, so every
					// favorite that existed before the upgrade gets a push_locations row.
					Cursor locations = db.rawQuery(pollenManager.getQueryStatementLocationsFavorite(), null);

					for(int i = 0; i < locations.getCount(); i++)
					{
						locations.moveToPosition(i);
						// The _id value is read by column name so the code does not depend on the
						// column order in the query.
						db.execSQL(pollenManager.getInsertStatementPushLocationsForLocationID(locations.getInt(locations.getColumnIndex(C_LOCATIONS_ID))));
					}

					// The cursor is closed before the later statements run, so it is not held open
					// for the rest of the migration.
					locations.close();

					db.execSQL(pollenManager.getInsertStatementPushIdPollencalendar());
				case 2: // Version 2 (alt) -> Version 3 (neu)
					// A new version step should be added after this case, still without a break,
					// so that older databases keep running every step in order.
					db.execSQL(getCreateStatementTableAppWidget());
			}
		}
		catch(Exception ex)
		{
			Log.d(LOGTAG, ex.toString());
			// Rethrown, so the upgrade is rolled back and the version stays for the next open.
			throw new RuntimeException(ex);
		}
	}

	public static String getCreateStatementTablePushLocations()
	{
		// The locationid column is NOT NULL, and each of the eight pollen flag columns defaults to
		// 0. A row inserted with only a location id therefore starts with every flag off.
		return String.format(
				"CREATE TABLE %s (%s INTEGER PRIMARY KEY NOT NULL,%s INTEGER NOT NULL,%s INTEGER DEFAULT 0,%s INTEGER DEFAULT 0,%s INTEGER DEFAULT 0,%s INTEGER DEFAULT 0,%s INTEGER DEFAULT 0,%s INTEGER DEFAULT 0,%s INTEGER DEFAULT 0,%s INTEGER DEFAULT 0);",
				TABLE_PUSH_LOCATIONS, C_PUSH_LOCATIONS_ID, C_PUSH_LOCATIONS_LOCATIONID, C_PUSH_HASEL, C_PUSH_ERLE, C_PUSH_BIRKE, C_PUSH_GRAESER, C_PUSH_ROGGEN, C_PUSH_BEIFUSS, C_PUSH_AMBROSIA, C_PUSH_ESCHE);
	}

	public static String getCreateStatementTablePushPollencalendar()
	{
		// This layout has the same eight flag columns as push_locations, but it has no location
		// column and is keyed by its _id row.
		return String.format(
				"CREATE TABLE %s (%s INTEGER PRIMARY KEY NOT NULL,%s INTEGER DEFAULT 0,%s INTEGER DEFAULT 0,%s INTEGER DEFAULT 0,%s INTEGER DEFAULT 0,%s INTEGER DEFAULT 0,%s INTEGER DEFAULT 0,%s INTEGER DEFAULT 0,%s INTEGER DEFAULT 0);",
				TABLE_PUSH_POLLENCALENDAR, C_PUSH_POLLENCALENDAR_ID, C_PUSH_HASEL, C_PUSH_ERLE, C_PUSH_BIRKE, C_PUSH_GRAESER, C_PUSH_ROGGEN, C_PUSH_BEIFUSS, C_PUSH_AMBROSIA, C_PUSH_ESCHE);
	}

	public static String getCreateStatementTableHistoryPolle(final String tableName)
	{
		// The placeholders are filled in order, so the argument list must match the column order
		// in the template. String.format throws a MissingFormatArgumentException if there are
		// fewer arguments than placeholders.
		return String.format(
				"CREATE TABLE %s (%s INTEGER PRIMARY KEY NOT NULL,%s INTEGER,%s INTEGER,%s INTEGER,%s INTEGER,%s INTEGER,%s INTEGER,%s INTEGER,%s INTEGER,%s INTEGER,%s INTEGER,%s INTEGER,%s INTEGER,%s INTEGER,%s INTEGER,%s INTEGER,%s INTEGER,%s INTEGER,%s INTEGER,%s INTEGER,%s INTEGER,%s INTEGER,%s INTEGER,%s INTEGER,%s INTEGER,%s INTEGER,%s INTEGER,%s INTEGER,%s INTEGER);",
				tableName, C_HISTORY_ID, C_HISTORY_TIMESTAMP, C_HISTORY_P11, C_HISTORY_P12, C_HISTORY_P20, C_HISTORY_P31, C_HISTORY_P32, C_HISTORY_P41, C_HISTORY_P42, C_HISTORY_P43, C_HISTORY_P50, C_HISTORY_P61, C_HISTORY_P62,
				C_HISTORY_P71, C_HISTORY_P72, C_HISTORY_P81, C_HISTORY_P82, C_HISTORY_P91, C_HISTORY_P92, C_HISTORY_P101, C_HISTORY_P102, C_HISTORY_P103, C_HISTORY_P111, C_HISTORY_P112, C_HISTORY_P113, C_HISTORY_P121,
				C_HISTORY_P122, C_HISTORY_P123, C_HISTORY_P124);
	}

	private static String getCreateStatementTableAppWidget()
	{
		// This builder is used by both onCreate and the version 2 upgrade step, so both paths
		// create the same appwidget table.
		return String.format("CREATE TABLE %s (%s INTEGER PRIMARY KEY NOT NULL,%s INTEGER NOT NULL,%s INTEGER);", TABLE_APPWIDGET, C_APPWIDGET_WIDGETID,
				C_APPWIDGET_TYPE, C_APPWIDGET_LOCATIONID);
	}
}
