/*
 * Serves map tiles from a read-only SQLite file that holds a tiles table and a metadata table.
 * open builds the instance and opens the database, so init does nothing. getInputStream looks up
 * one tile blob per request, the zoom getters read metadata rows, and close releases the database
 * handle.
 */
package com.galvovel.izurvive.map;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Collections;
import java.util.Set;

import org.osmdroid.tileprovider.modules.IArchiveFile;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.util.MapTileIndex;

import timber.log.Timber;

public class MBOfflineTilesFileArchive implements IArchiveFile {

	//database containing metadata and the tables that hold the tile image binary
	private final SQLiteDatabase database;


	private MBOfflineTilesFileArchive(final SQLiteDatabase aDatabase) {
		database = aDatabase;
	}


	public static MBOfflineTilesFileArchive open(File aPath) {
		// Opened read-only and without localized collators; the handle stays open until close is
		// called.
		SQLiteDatabase database = SQLiteDatabase.openDatabase(aPath.getAbsolutePath(), null, SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
		return new MBOfflineTilesFileArchive(database);
	}

	@Override
	public void init(File path) {//not necessary, already done by opening the file
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setIgnoreTileSource(boolean ignoreTileSource) {
		//we have no tilesource in MBOfflineTilesFileArchive
	}

	@Override
	public Set<String> getTileSources() {
		return Collections.emptySet();
	}


	/*
	 * ARCHIVE INTERFACE
	 */

	/**
	 * {@inheritDoc}
	 */
	@Override
	public InputStream getInputStream(final ITileSource aTileSource, final long aMapTileIndex) {
		try {
			//get the db stream
			ByteArrayInputStream rv = null;
			int zoom = MapTileIndex.getZoom(aMapTileIndex);
			int x = MapTileIndex.getX(aMapTileIndex);
			int y = MapTileIndex.getY(aMapTileIndex);
			final String[] columns = { "tile_data" };
			final String where = "tile_column=? and tile_row=? and zoom_level=?";
			// Rows are stored counted from the bottom, so the index's y is flipped: at zoom 2 the
			// top row, y 0, is looked up as row 4 - 0 - 1 = 3.
			final String[] args = { Integer.toString(x), Double.toString(Math.pow(2d, zoom) - y - 1), Integer.toString(zoom) };
			final Cursor cur = database.query("tiles", columns, where, args, null, null, null);
			// A missing tile gives null rather than an empty stream. Any error during the lookup
			// is logged and also yields null.
			if (cur.getCount() != 0) {
				cur.moveToFirst();
				byte[] blob = cur.getBlob(0);
				rv = new ByteArrayInputStream(blob);
			}
			cur.close();
			return rv;
		} catch (final Throwable e) {
			Timber.d(e, "Error getting db stream: %d", aMapTileIndex);
		}
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void close() {
		database.close();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return "DatabaseFileArchive [mDatabase=" + database.getPath() + "]";
	}


	/**
	 * Reads the minzoom metadata value, falling back to 0 when the cursor or the row is missing.
	 */
	public int getMinZoom() {
		final String[] columns = { "value" };
		final String where = "name=?";
		final String[] args = { "minzoom" };
		Cursor cur = database.query("metadata", columns, where, args, null, null, null);
		if (cur != null) {
			if (cur.getCount() != 0) {
				cur.moveToFirst();
				int zoom = cur.getInt(0);
				cur.close();
				return zoom;
			}
			else {
				cur.close();
				return 0;
			}
		}
		else {
			return 0;
		}
	}


	/**
	 * Reads the maxzoom metadata value, falling back to 6 when the cursor or the row is missing.
	 */
	public int getMaxZoom() {
		final String[] columns = { "value" };
		final String where = "name=?";
		final String[] args = { "maxzoom" };
		Cursor cur = database.query("metadata", columns, where, args, null, null, null);
		if (cur != null) {
			if (cur.getCount() != 0) {
				cur.moveToFirst();
				int zoom = cur.getInt(0);
				cur.close();
				return zoom;
			}
			else {
				cur.close();
				return 6;
			}
		}
		else {
			return 6;
		}
	}


}
