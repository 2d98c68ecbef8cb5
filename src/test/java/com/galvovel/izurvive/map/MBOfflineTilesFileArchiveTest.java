/*
 * Builds a tiny MBTiles SQLite file by hand, with one tile and min/max zoom metadata. It then
 * opens the file through MBOfflineTilesFileArchive and checks two things: the zoom bounds come
 * from the metadata table, and a tile lookup turns osmdroid's row, counted from the top, into the
 * row stored in the file, counted from the bottom.
 */
package com.galvovel.izurvive.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.galvovel.izurvive.activity.App;

import java.io.File;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.MapTileIndex;
import com.galvovel.izurvive.AppTestRunner;

@RunWith(AppTestRunner.class)
public class MBOfflineTilesFileArchiveTest {

    @Test
    public void tilesAreReadWithTheRowFlippedAndZoomsFromMetadata() throws Exception {
        File file = new File(App.getAppContext().getCacheDir(), "test.mbtiles");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)");
        db.execSQL("CREATE TABLE metadata (name TEXT, value TEXT)");
        db.execSQL("INSERT INTO metadata VALUES ('minzoom', '2'), ('maxzoom', '4')");
        ContentValues tile = new ContentValues();
        tile.put("zoom_level", 3);
        tile.put("tile_column", 5);
        // Rows are stored counted from the bottom, and zoom 3 has 2^3 = 8 rows, so osmdroid row y
        // = 2 is stored as 8 - 2 - 1 = 5.
        tile.put("tile_row", 8 - 2 - 1);
        tile.put("tile_data", new byte[]{1, 2, 3});
        db.insert("tiles", null, tile);
        db.close();

        MBOfflineTilesFileArchive archive = MBOfflineTilesFileArchive.open(file);
        assertEquals(2, archive.getMinZoom());
        assertEquals(4, archive.getMaxZoom());
        // getTileIndex takes zoom, x and y, so asking for y = 2 must find the tile stored in row
        // 5; the tile source argument is null here.
        InputStream in = archive.getInputStream(null, MapTileIndex.getTileIndex(3, 5, 2));
        byte[] read = new byte[3];
        in.read(read);
        assertArrayEquals(new byte[]{1, 2, 3}, read);
        // y = 5 flips to stored row 2, where there is no tile, so null here proves the flip is
        // applied rather than the raw row being used.
        assertNull(archive.getInputStream(null, MapTileIndex.getTileIndex(3, 5, 5)));
        archive.close();
    }
}
