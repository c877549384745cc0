/*
 * Exposes the app's SQLite database through a content provider in which every operation goes
 * through query. The URI path picks the action: reading rows, running a batch of insert
 * statements, running one update with bind arguments, or running a delete statement. Each call
 * opens the database through DbHelper for that one request and closes it before returning. The
 * standard insert, update and delete entry points only throw, and restore is mapped to a path but
 * always throws as well.
 */
package eu.jalberio.pollenvorhersage.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class PollenContentProvider extends ContentProvider
{
	private static final String LOGTAG = PollenContentProvider.class.getSimpleName();

	/**
	 * This authority must be the same as the one declared for the provider in the manifest, or the
	 * content URIs below will not reach this provider.
	 */
	private static final String AUTHORITY = "eu.jalberio.pollenvorhersage.contentprovider";
	// = content://eu.jalberio.pollenvorhersage.contentprovider/query
	public static final Uri URI_QUERY = Uri.parse("content://" + AUTHORITY + "/query");

	// = content://eu.jalberio.pollenvorhersage.contentprovider/insert
	public static final Uri URI_INSERT = Uri.parse("content://" + AUTHORITY + "/insert");

	// = content://eu.jalberio.pollenvorhersage.contentprovider/update
	public static final Uri URI_UPDATE = Uri.parse("content://" + AUTHORITY + "/update");

	// = content://eu.jalberio.pollenvorhersage.contentprovider/delete
	public static final Uri URI_DELETE = Uri.parse("content://" + AUTHORITY + "/delete");

	// = content://eu.jalberio.pollenvorhersage.contentprovider/restore
	public static final Uri URI_RESTORE = Uri.parse("content://" + AUTHORITY + "/restore");

	// Strings for method
	private static final String QUERYSTRING = "query";
	private static final String INSERTSTRING = "insert";
	private static final String UPDATESTRING = "update";
	private static final String DELETESTRING = "delete";
	private static final String RESTORESTRING = "restore";

	// Defined constants for method
	private static final int QUERY = 0;
	private static final int INSERT = 1;
	private static final int UPDATE = 2;
	private static final int DELETE = 3;
	private static final int RESTORE = 4;

	/**
	 * A URI with an unknown path, or with extra path segments, matches NO_MATCH (-1) and ends up
	 * in the default branches.
	 */
	private static final UriMatcher mURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static
	{
		mURIMatcher.addURI(AUTHORITY, QUERYSTRING, QUERY);
		mURIMatcher.addURI(AUTHORITY, INSERTSTRING, INSERT);
		mURIMatcher.addURI(AUTHORITY, UPDATESTRING, UPDATE);
		mURIMatcher.addURI(AUTHORITY, DELETESTRING, DELETE);
		mURIMatcher.addURI(AUTHORITY, RESTORESTRING, RESTORE);
	}

	public PollenContentProvider()
	{
	}

	@Override
	public String getType(Uri uri)
	{
		String returnString;

		switch(mURIMatcher.match(uri))
		{
			case QUERY:
				returnString = QUERYSTRING;
				break;
			case INSERT:
				returnString = INSERTSTRING;
				break;
			case UPDATE:
				returnString = UPDATESTRING;
				break;
			case DELETE:
				returnString = DELETESTRING;
				break;
			case RESTORE:
				returnString = RESTORESTRING;
				break;
			default:
				returnString = null;
		}

		return returnString;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) throws UnsupportedOperationException
	{
		// Use the hacked query method instead :-(
		throw new UnsupportedOperationException("We don't use this method! Use the hacked query method instead.");
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) throws UnsupportedOperationException
	{
		// Use the hacked query method instead :-(
		throw new UnsupportedOperationException("We don't use this method! Use the hacked query method instead.");
	}

	@Override
	public boolean onCreate()
	{
		// Not use this method
		return false;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] sqlStatements, String queryString, String[] selectionArgs, String sortOrder)
	{
		SQLiteDatabase sqlLiteDb;
		Cursor c = null;

		switch(mURIMatcher.match(uri))
		{
			case QUERY:
				DbHelper dbHelper = new DbHelper(getContext());
				sqlLiteDb = dbHelper.getReadableDatabase();
				// The selectionArgs are bound to the ? placeholders in the raw query.
				c = sqlLiteDb.rawQuery(queryString, selectionArgs);

				if(c.getCount() > 0)
				{
					// When there are results, the cursor is already placed on the first row, so
					// callers can read that row without moving the cursor first.
					c.moveToFirst();
					sqlLiteDb.close();
				}
				else
				{
					sqlLiteDb.close();
				}

				break;
			case INSERT:
				dbHelper = new DbHelper(getContext());
				sqlLiteDb = dbHelper.getWritableDatabase();
				sqlLiteDb.beginTransaction();

				// All statements run in one transaction. They are committed together by
				// setTransactionSuccessful and endTransaction.
				for(String sql : sqlStatements)
				{
					sqlLiteDb.execSQL(sql);
				}

				sqlLiteDb.setTransactionSuccessful();
				sqlLiteDb.endTransaction();
				sqlLiteDb.close();
				break;
			case UPDATE:
				dbHelper = new DbHelper(getContext());
				sqlLiteDb = dbHelper.getWritableDatabase();
				sqlLiteDb.beginTransaction();
				// execSQL with bind arguments does not accept null, so a missing selectionArgs is
				// replaced with an empty array. This works for SQL that has no placeholders.
				sqlLiteDb.execSQL(queryString, selectionArgs != null ? selectionArgs : new String[0]);
				sqlLiteDb.setTransactionSuccessful();
				sqlLiteDb.endTransaction();
				sqlLiteDb.close();

				break;
			case DELETE:
				dbHelper = new DbHelper(getContext());
				sqlLiteDb = dbHelper.getWritableDatabase();
				// The delete statement runs without bind arguments and without an explicit
				// transaction, so any values must already be written into queryString.
				sqlLiteDb.execSQL(queryString);
				sqlLiteDb.close();

				break;
			case RESTORE:
				throw new UnsupportedOperationException("Restore of the database is not yet implementated");
			default:
				throw new UnsupportedOperationException("You must set a specified URI!");
		}

		// Only the QUERY action returns a cursor. INSERT, UPDATE and DELETE return null.
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) throws UnsupportedOperationException
	{
		// Use the hacked query method instead :-(
		throw new UnsupportedOperationException("We don't use this method! Use the hacked query method instead.");
	}
}
