/*
 * SQLite store, data.db at schema version 2, with a groups table and an annotation table. The load
 * methods read columns by position, so the column order in the create statements must match the
 * indices they read. Enums are stored by ordinal, so reordering GroupColor or AnnotationType
 * constants changes what stored rows mean. loadAnnotations resolves each group name through Cache,
 * which must already hold the groups. saveAnnotations replaces the whole annotation table with the
 * given set.
 */
package com.galvovel.izurvive.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galvovel.izurvive.model.Annotation;
import com.galvovel.izurvive.model.AnnotationType;
import com.galvovel.izurvive.model.Group;
import com.galvovel.izurvive.model.GroupColor;
import com.galvovel.izurvive.model.SkinType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.osmdroid.util.GeoPoint;

public class DataSQLHelper extends SQLiteOpenHelper {
    public DataSQLHelper(final Context context) {
        // At version 2, a database created at version 1 goes through onUpgrade, while a fresh
        // install gets onCreate directly.
        super(context, "data.db", null, 2);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // loadGroups reads by index: 0 name, 1 password, 2 color ordinal, 3 used flag.
        db.execSQL("create table groups ( " + "name TEXT, " + "password TEXT, " + "color INTEGER, " + "used INTEGER" + ");");

        // loadAnnotations reads by index: 0 name, 1 lat, 2 long, 3 type ordinal, 4 skin id, 5
        // owner, 6 group name stored in groupx, 7 map identifier.
        db.execSQL("create table annotation ( " + "name TEXT, " + "lat REAL, " + "long REAL, " + "type INTEGER, " + "skin INTEGER, " + "owner TEXT, " + "groupx TEXT, " + "map TEXT"  + ");");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Only the step from 1 to 2 is handled. Annotation rows are discarded, while the unchanged
        // groups table keeps its data.
        if (oldVersion == 1 && newVersion >= 2) {
            // recreate the annotation table with the map column
            db.delete("annotation", null, null);

            db.execSQL("DROP TABLE IF EXISTS annotation");
            // Must stay identical to the statement in onCreate so that upgraded and fresh
            // databases share one layout.
            db.execSQL("create table annotation ( " + "name TEXT, " + "lat REAL, " + "long REAL, " + "type INTEGER, " + "skin INTEGER, " + "owner TEXT, " + "groupx TEXT, " + "map TEXT"  + ");");
        }
    }

    public List<Group> loadGroups() {
        final SQLiteDatabase db = getReadableDatabase();

        // All columns, with no filter or ordering.
        final Cursor query = db.query("groups", null, null, null, null, null, null);

        final List<Group> groups = new ArrayList<Group>();

        while (query.moveToNext()) {
            final Group group = new Group();
            group.setName(query.getString(0));
            group.setPassword(query.getString(1));
            // The stored ordinal indexes GroupColor.values(); an ordinal outside the current enum
            // throws ArrayIndexOutOfBoundsException.
            group.setColor(GroupColor.values()[query.getInt(2)]);
            // Any nonzero value counts as visible; insertGroup writes only 1 or 0.
            group.setVisible(query.getInt(3) != 0);

            groups.add(group);
        }

        query.close();
        return groups;
    }

    public void insertGroup(final Group group) {
        final SQLiteDatabase db = getWritableDatabase();
        final ContentValues values = new ContentValues();
        values.put("name", group.getName());
        values.put("password", group.getPassword());
        // The colour must be non-null because ordinal() is called on it; Cache.addGroup assigns
        // one before calling this.
        values.put("color", group.getColor().ordinal());
        values.put("used", group.isVisible() ? 1 : 0);
        db.insert("groups", null, values);
    }

    public void deleteGroup(final Group group) {
        final SQLiteDatabase db = getWritableDatabase();
        // Rows match by name, so every row with that name is deleted.
        db.delete("groups", "name = ?", new String[]{group.getName()});
    }

    public void updateGroupColor(final Group group) {
        final SQLiteDatabase db = getWritableDatabase();
        final ContentValues values = new ContentValues();
        values.put("color", group.getColor().ordinal());
        // Updates every row carrying this name, in the same way deleteGroup matches.
        db.update("groups", values, "name = ?", new String[]{group.getName()});
    }

    public void updateGroupVisibility(final Group group) {
        final SQLiteDatabase db = getWritableDatabase();
        final ContentValues values = new ContentValues();
        values.put("used", group.isVisible() ? 1 : 0);
        db.update("groups", values, "name = ?", new String[]{group.getName()});
    }

    public Set<Annotation> loadAnnotations() {
        final SQLiteDatabase db = getReadableDatabase();

        final Cursor query = db.query("annotation", null, null, null, null, null, null);

        final Set<Annotation> annotations = new HashSet<Annotation>();

        while (query.moveToNext()) {
            final Annotation annotation = new Annotation();
            annotation.setName(query.getString(0));
            // The stored values go straight into the double GeoPoint constructor, mirroring how
            // saveAnnotations converts from the E6 form before writing.
            annotation.setCoordinate(new GeoPoint(query.getDouble(1), query.getDouble(2)));
            annotation.setType(AnnotationType.values()[query.getInt(3)]);
            annotation.setSkinType(new SkinType(query.getInt(4)));
            annotation.setOwner(query.getString(5));
            final String groupName = query.getString(6);
            // This runs inside Cache's first load. A group name with no loaded group leaves the
            // annotation's group null.
            annotation.setGroup(Cache.getInstance().getGroupByName(groupName));
            annotation.setMapNota(query.getString(7));
            annotations.add(annotation);
        }

        query.close();
        return annotations;
    }

    /**
     * The table is emptied first, then every annotation with a map identifier is inserted again,
     * so rows with a null map are lost from the database.
     */
    public void saveAnnotations(final Set<Annotation> annotations) {
        final SQLiteDatabase db = getWritableDatabase();
        db.delete("annotation", null, null);
        for (final Annotation annotation : annotations) {

            if (annotation.getMapNota() == null) {continue;} // skip annotations without a map

            final ContentValues values = new ContentValues();
            values.put("name", annotation.getName());
            values.put("lat", Annotation.microDegreesToDegrees(annotation.getCoordinate().getLatitudeE6()));
            values.put("long", Annotation.microDegreesToDegrees(annotation.getCoordinate().getLongitudeE6()));
            // Stored by ordinal and read back through AnnotationType.values().
            values.put("type", annotation.getType().ordinal());
            values.put("skin", annotation.getSkinType().getId());
            values.put("owner", annotation.getOwner());
            // Each saved annotation needs a non-null group, since its name is read here.
            values.put("groupx", annotation.getGroup().getName());
            values.put("map", annotation.getMapNota());
            db.insert("annotation", null, values);
        }
    }


}
