/*
 * Exposes one SQLite table of upload records as a content provider. The URI matcher separates a
 * whole-table URI from one ending in a numeric row id. query, update and delete turn a row id into
 * an _ID condition combined with the caller's selection, and insert returns the new row's URI
 * built from UploadVo.Upload.CONTENT_URI. The nested helper creates the table at schema version 3
 * and upgrades older databases by adding columns. Query cursors register for change notification
 * on the requested URI, and insert notifies the new row's URI.
 */
package com.ixlevel.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.hyphenate.util.EMLog;
import com.ixlevel.domain.UploadVo;
import com.ixlevel.utils.LogUtils;

public class
UploadContentProvider extends ContentProvider
{
    /**
     * Code 1 is the bare authority and code 2 a path with one numeric id; everything else is
     * NO_MATCH.
     */
    private final static UriMatcher uriMatcher;

    static
    {
        uriMatcher = new UriMatcher( UriMatcher.NO_MATCH );
        uriMatcher.addURI( "com.ixlevel.jiuzhouxing.UploadContentProvider", "", 1 );
        uriMatcher.addURI( "com.ixlevel.jiuzhouxing.UploadContentProvider", "/#", 2 );
    }

    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        public DatabaseHelper( final Context context )
        {
            // This is schema version 3: opening an older file runs onUpgrade, and a new file runs
            // onCreate.
            super( context, "Upload.db", null, 3 );
        }

        @Override
        public void onCreate( final SQLiteDatabase database )
        {
            // The table already includes retry_count and hash_md5, so a fresh database needs none
            // of the upgrade steps.
            database.execSQL( "CREATE TABLE IF NOT EXISTS upload_db "
                    + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "_url TEXT, _state INTEGER ,"
                    + "_data TEXT, _type INTEGER , info_id INTEGER , imagePath TEXT, file_path TEXT ,"
                    + "retry_count INTEGER , hash_md5 INTEGER DEFAULT 0 );" );
        }

        @Override
        public void onUpgrade( final SQLiteDatabase database, final int oldVersion, final int newVersion )
        {
            // The steps are cumulative by old version: a version-1 database gets retry_count,
            // loses all rows, and then also gets hash_md5, while a version-2 database gets only
            // hash_md5.
            if(oldVersion == 1 )
            {
                addColumn( database, "upload_db", "retry_count", "INTEGER" );
                LogUtils.logError( "UploadContentProvider", "添加了 重试次数 字段" );
                int deleteCount = database.delete( "upload_db", null, null );
                LogUtils.logError( "UploadContentProvider", "删除了" + deleteCount );
            }
            if(oldVersion <= 2 )//添加是否已经MD5字段
            {
                // DEFAULT 0 also fills the rows that already exist when the column is added.
                addColumn( database, "upload_db", "hash_md5", " INTEGER DEFAULT 0" );//0 false 没有计算过
                LogUtils.logError( "UploadContentProvider", "添加了是否已经MD5字段" );
            }
        }
    }

    /**
     * Builds one ALTER TABLE statement: upload_db, retry_count and INTEGER give ALTER TABLE
     * upload_db ADD COLUMN retry_count INTEGER. The names are concatenated as given.
     */
    public static void addColumn( final SQLiteDatabase database, final String table, final String column, final String type )
    {
        final StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append( "ALTER TABLE ").append( table ).append(" ADD COLUMN ").append( column ).append(" ").append(type);

        database.execSQL( stringBuilder.toString() );
    }

    private DatabaseHelper dbHelper;
    private SQLiteDatabase db;

    @Override
    public boolean onCreate()
    {
        // SQLiteOpenHelper opens the database lazily on the first getReadableDatabase or
        // getWritableDatabase call, so creation and upgrades happen then, not here; the check
        // below always reports true.
        dbHelper = new DatabaseHelper( getContext() );
        return (dbHelper == null) ? false : true;
    }
    @Override
    public Cursor query( final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder )
    {
        final SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        qb.setTables( "upload_db" );
        switch( uriMatcher.match( uri ) )
        {
            // An unmatched URI falls through to the whole-table query instead of being rejected,
            // unlike in getType.
            case UriMatcher.NO_MATCH:
            case 1:
                final Cursor c = qb.query( db, projection, selection, selectionArgs, null, null, sortOrder );
                // The cursor is registered for change notifications on the requested URI.
                c.setNotificationUri( getContext().getContentResolver(), uri );
                return c;
            case 2://查找某一条数据
                // This builds the same condition as where(): id 5 with selection _state=? gives
                // _ID=5 and (_state=?). SQLite column names are case-insensitive, so _ID matches
                // _id.
                final String where = "_ID=" + ContentUris.parseId( uri ) + ( !TextUtils.isEmpty( selection ) ? " and (" + selection + ')' : "" );
                final Cursor c2 = qb.query( db, projection, where, selectionArgs, null, null, sortOrder );
                c2.setNotificationUri( getContext().getContentResolver(), uri );
                return c2;
            default:
                break;
        }
        return null;
    }

    @Override
    public String getType( final Uri uri )
    {
        switch( uriMatcher.match( uri ) )
        {
            case 1:
                return "vnd.android.cursor.dir/com.ixlevel.jiuzhouxing.upload";
            case 2:
                return "vnd.android.cursor.item/com.ixlevel.jiuzhouxing.upload";
            default:
                // Unlike query, getType rejects unmatched URIs with IllegalArgumentException.
                throw new IllegalArgumentException( "Unkwon Uri:" + uri.toString() );
        }
    }

    @Override
    public Uri insert( final Uri uri, final ContentValues values )
    {
        db = dbHelper.getWritableDatabase();
        // SQLiteDatabase.insert returns -1 on failure, which the check below turns into an
        // SQLException.
        final long rowid = db.insert( "upload_db", "", values );
        EMLog.e( "UploadContentProvider", "插入：" + rowid );
        if( rowid > 0 )
        {
            // Row id 12 yields CONTENT_URI with /12 appended, and observers of that row URI are
            // notified.
            final Uri incidentUri = ContentUris.appendId( UploadVo.Upload.CONTENT_URI.buildUpon(), rowid ).build();
            getContext().getContentResolver().notifyChange( incidentUri, null );
            return incidentUri;
        }
        throw new SQLException( "Failed to insert row into " + uri );
    }

    /**
     * A single-row uri (code 2) limits the selection to its row.
     */
    private static String where( final Uri uri, final String selection )
    {
        // Other codes, including NO_MATCH, pass the selection through unchanged, so a null
        // selection affects every row.
        return uriMatcher.match( uri ) == 2 ? "_ID=" + ContentUris.parseId( uri ) + ( !TextUtils.isEmpty( selection ) ? " and (" + selection + ')' : "" ) : selection;
    }

    @Override
    public int delete( final Uri uri, final String selection, final String[] selectionArgs )
    {
        // The helper is asked for the writable database on each call; once it is open,
        // SQLiteOpenHelper returns the same instance.
        db = dbHelper.getWritableDatabase();
        // Returns the number of rows removed; with a whole-table URI and a null selection, that is
        // every row.
        final int count = db.delete( "upload_db", where( uri, selection ), selectionArgs );
        EMLog.e( "UploadContentProvider", "删除：" + count );
        return count;
    }

    @Override
    public int update( final Uri uri, final ContentValues values, final String selection, final String[] selectionArgs )
    {
        db = dbHelper.getWritableDatabase();
        // Returns the number of rows updated; selectionArgs bind to the ? placeholders in the
        // caller's part of the condition.
        final int count = db.update( "upload_db", values, where( uri, selection ), selectionArgs );
        EMLog.e( "UploadContentProvider", "更新：" + count );
        return count;
    }

}
