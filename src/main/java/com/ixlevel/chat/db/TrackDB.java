/*
 * Buffers location fixes in track_table of the per-login database, with each row tagged with the
 * current login name as msid. insertTrack saves a Location as text columns. queryTracks rebuilds
 * Location objects from all rows, and deleteTrack removes one row by the _id that queryTracks puts
 * into each Location's extras.
 */
package com.ixlevel.chat.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Bundle;
import android.provider.BaseColumns;

import com.ixlevel.base.BaseApplication;
import com.xjh.location.bean.LocationParameter;
import com.xjh.location.utils.LocationParameterUtils;

import java.util.ArrayList;
import java.util.List;

public class TrackDB implements BaseColumns {
	private ChatDatabaseHelper dbHelper;

	public TrackDB(Context context) {
		dbHelper = ChatDatabaseHelper.getInstance(context);
	}

	/**
	 * Each Location carries extras _ID, msid and a LocationParameter holding locTime. Any
	 * exception while parsing, such as a null or non-numeric column, silently ends the loop, and
	 * the fixes built so far are returned.
	 */
	public List<Location> queryTracks() {
		List<Location> locations = new ArrayList<Location>();

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		if (db.isOpen()) {
			Cursor cursor = db.rawQuery("select * from track_table", null);
			try {
				while (cursor.moveToNext()) {
					// The empty provider name is replaced below by the stored locType.
					Location location = new Location("");
					LocationParameter locationParameter = new LocationParameter();

					String msid = cursor.getString(cursor.getColumnIndex("msid"));
					String lat = cursor.getString(cursor.getColumnIndex("lat"));
					String lng = cursor.getString(cursor.getColumnIndex("lng"));
					String locTime = cursor.getString(cursor.getColumnIndex("locTime"));
					String speed = cursor.getString(cursor.getColumnIndex("speed"));
					String direction = cursor.getString(cursor.getColumnIndex("direction"));
					String locType = cursor.getString(cursor.getColumnIndex("locType"));

					Bundle extras = new Bundle();
					String _id = cursor.getString(cursor.getColumnIndex(_ID));
					locationParameter.setLocTime(locTime);
					extras.putString(_ID, _id);
					extras.putString("msid", msid);
					extras.putSerializable("location_parameter", locationParameter);

					location.setLatitude(Double.valueOf(lat));
					location.setLongitude(Double.valueOf(lng));
					location.setSpeed(Float.valueOf(speed));
					// the direction column holds the accuracy
					location.setAccuracy(Float.valueOf(direction));
					location.setProvider(locType);
					location.setExtras(extras);

					locations.add(location);

				}
			} catch (Exception e) {

			} finally {
				cursor.close();
			}
		}
		return locations;
	}

	/**
	 * A null location is ignored. Numeric values go into TEXT columns as their text form, which
	 * queryTracks parses back with Double.valueOf and Float.valueOf.
	 */
	public void insertTrack(Location location) {
		if (location == null)
			return;
		Bundle extras = location.getExtras();

		// locTime comes from the LocationParameter derived from this Location, not from
		// Location.getTime.
		LocationParameter locationParameter = LocationParameterUtils.fromLocation(location);

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			ContentValues values = new ContentValues();
			values.put("msid", BaseApplication.getInstance().getLoginName());
			values.put("lat", location.getLatitude());
			values.put("lng", location.getLongitude());
			values.put("locTime", locationParameter.getLocTime());
			values.put("speed", location.getSpeed());
			values.put("direction", location.getAccuracy());
			values.put("locType", location.getProvider());
			db.insert("track_table", null, values);
		}
	}

	/**
	 * Expects the _ID string from the extras of a Location returned by queryTracks.
	 */
	public void deleteTrack(String _id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if (db.isOpen()) {
			db.delete("track_table", "_id = ?", new String[] { _id });
		}
	}
}
