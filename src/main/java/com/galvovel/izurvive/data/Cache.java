/*
 * Process-wide in-memory store of groups and annotations, backed by DataSQLHelper and held in
 * static fields. The first getInstance call loads both collections from the database. Group
 * changes are written to the database immediately. Annotation changes stay in memory until
 * saveAnnotations rewrites the annotation table. The getters return the live collections, so
 * callers that change them change the cache directly.
 */
package com.galvovel.izurvive.data;

import com.galvovel.izurvive.activity.App;
import com.galvovel.izurvive.model.Annotation;
import com.galvovel.izurvive.model.Group;
import com.galvovel.izurvive.model.GroupColor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

public class Cache {

    /**
     * True while the data still has to be read from the database.
     */
    private static boolean loadNeeded = true;
    /**
     * Created by the first getInstance. The save and group-writing methods use it, so they depend
     * on getInstance having run.
     */
    private static DataSQLHelper dbHelper;

    private static Cache instance = new Cache();

    private static List<Group> groups = new ArrayList<Group>();
    private static Set<Annotation> annotations = new HashSet<Annotation>();

    public static Cache getInstance() {
        if (loadNeeded) {
            // The flag is cleared before loading because loadAnnotations calls getInstance again
            // to resolve group names. With the flag already false, that nested call returns at
            // once instead of starting a second load.
            loadNeeded = false;
            dbHelper = new DataSQLHelper(App.getAppContext());
            // Groups load first so that getGroupByName can find them while the annotations are
            // read.
            groups = dbHelper.loadGroups();
            annotations = dbHelper.loadAnnotations();
        }
        return instance;
    }

    public synchronized void saveAnnotations() {
        Timber.d("Save Annotation Size: %s", annotations.size());
        dbHelper.saveAnnotations(annotations);
    }

    /**
     * Set semantics apply: an incoming annotation equal to a cached one does not replace it,
     * unlike putAnnotation.
     */
    public synchronized void addAnnotations(final Group group, final Set<Annotation> annotations) {
        Cache.annotations.addAll(annotations);
    }

    public void clearAnnotations() {
        annotations.clear();
    }

    /**
     * Removing and then adding makes this instance replace an equal cached one. HashSet.add alone
     * would keep the old object.
     */
    public void putAnnotation(final Annotation annotation) {
        annotations.remove(annotation);
        annotations.add(annotation);
    }

    public void removeAnnotation(Annotation annotation) {
        annotations.remove(annotation);
    }

    /**
     * Same remove-then-add replacement as putAnnotation.
     */
    public void updateAnnotation(final Annotation annotation) {
        annotations.remove(annotation);
        annotations.add(annotation);
    }

    /**
     * Linear scan by exact name, returning the first match or null.
     */
    public Group getGroupByName(final String name) {
        for (final Group group : getInstance().getGroups()) {
            if (group.getName().equals(name)) {
                return group;
            }
        }
        return null;
    }

    public boolean hasGroups() {
        return groups.size() > 0;
    }

    /**
     * A missing colour is picked at random. Math.random() is below 1, so with 6 colours the index
     * is 0 to 5. The database row is written before the in-memory list is updated.
     */
    public void addGroup(Group group) {
        if (group.getColor() == null) {
            GroupColor[] groupColors = GroupColor.values();
            group.setColor(groupColors[(int) (Math.random() * groupColors.length)]);
        }
        dbHelper.insertGroup(group);
        groups.add(group);
    }

    /**
     * Deletes the group row and drops the group's cached annotations. The annotation table
     * reflects this only after the next saveAnnotations.
     */
    public void removeGroup(final Group group) {
        dbHelper.deleteGroup(group);
        groups.remove(group);
        // Matches are collected first because removing from annotations inside the for-each would
        // throw ConcurrentModificationException.
        final Set<Annotation> toRemove = new HashSet<Annotation>();
        for (final Annotation annotation : annotations) {
            if (annotation.getGroup().equals(group)) {
                toRemove.add(annotation);
            }
        }
        annotations.removeAll(toRemove);
    }

    public void setGroupColor(final Group group, final GroupColor color) {
        // Matching is by name rather than identity, so a Group copy with the same name updates the
        // cached instance. The loop stops at the first match and does nothing if there is none.
        for (final Group nowGroup : groups) {
            if (nowGroup.getName().equals(group.getName())) {
                nowGroup.setColor(color);
                dbHelper.updateGroupColor(nowGroup);
                break;
            }
        }
    }

    /**
     * Uses the same name-based lookup as setGroupColor, and persists the flag to the used column.
     */
    public void setGroupVisible(final Group group, final boolean visible) {
        for (final Group nowGroup : groups) {
            if (nowGroup.getName().equals(group.getName())) {
                nowGroup.setVisible(visible);
                dbHelper.updateGroupVisibility(nowGroup);
                break;
            }
        }
    }

    public List<Group> getGroups() {
        return groups;
    }

    public Set<Annotation> getAnnotations() {
        return annotations;
    }
}
