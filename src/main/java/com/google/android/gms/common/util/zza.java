/*
 * Set whose elements are stored as keys of an ArrayMap, each mapped to itself, so membership,
 * removal, iteration and size all delegate to that map.
 */
package com.google.android.gms.common.util;

import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;

public class zza<E> extends AbstractSet<E> {
    private final ArrayMap<E, E> a;

    public zza() {
        this.a = new ArrayMap();
    }

    public zza(int initialCapacity) {
        this.a = new ArrayMap(initialCapacity);
    }

    public zza(Collection<E> c) {
        this(c.size());
        addAll(c);
    }

    /**
     * Merges another set's map directly; returns true only when the size grew, e.g. 3 elements
     * plus a source with 2 new and 1 shared gives 5 and true.
     */
    public boolean a(zza<? extends E> source) {
        int previousSize = size();
        this.a.putAll((SimpleArrayMap<E, E>) source.a);
        return size() > previousSize;
    }

    public boolean add(E object) {
        // A duplicate leaves the set unchanged and returns false, as Set.add requires.
        if (this.a.containsKey(object)) {
            return false;
        }
        this.a.put(object, object);
        return true;
    }

    public boolean addAll(Collection<? extends E> c) {
        // Uses the map-to-map merge for zza sources; other collections go through
        // element-by-element add.
        if (c instanceof zza) {
            return a((zza) c);
        }
        return super.addAll(c);
    }

    public void clear() {
        this.a.clear();
    }

    public boolean contains(Object object) {
        return this.a.containsKey(object);
    }

    public Iterator<E> iterator() {
        return this.a.keySet().iterator();
    }

    public boolean remove(Object object) {
        if (!this.a.containsKey(object)) {
            return false;
        }
        this.a.remove(object);
        return true;
    }

    public int size() {
        return this.a.size();
    }
}
