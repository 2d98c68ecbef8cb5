/*
 * Static factories for small unmodifiable maps and sets. Sets of zero or one element come from
 * Collections, two to four go into a zza sized for them, and the varargs form picks by length,
 * using a zza up to 32 elements and a HashSet above that. Every set and map returned is read-only;
 * b returns a one-entry map.
 */
package com.google.android.gms.common.util;

import android.support.v4.util.ArrayMap;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class zzf {
    public static <K, V> Map<K, V> a(K k1, V v1, K k2, V v2, K k3, V v3, K k4, V v4, K k5, V v5, K k6, V v6) {
        // Six pairs go into a map sized 6; a repeated key keeps the later value, so the map can
        // hold fewer than six entries.
        Map<K, V> result = new ArrayMap(6);
        result.put(k1, v1);
        result.put(k2, v2);
        result.put(k3, v3);
        result.put(k4, v4);
        result.put(k5, v5);
        result.put(k6, v6);
        return Collections.unmodifiableMap(result);
    }

    public static <T> Set<T> a() {
        return Collections.emptySet();
    }

    public static <T> Set<T> a(T t1) {
        return Collections.singleton(t1);
    }

    public static <T> Set<T> a(T t1, T t2) {
        // Equal arguments collapse, so a(x, x) has size 1.
        Set<T> result = new zza(2);
        result.add(t1);
        result.add(t2);
        return Collections.unmodifiableSet(result);
    }

    public static <T> Set<T> a(T t1, T t2, T t3) {
        Set<T> result = new zza(3);
        result.add(t1);
        result.add(t2);
        result.add(t3);
        return Collections.unmodifiableSet(result);
    }

    public static <T> Set<T> a(T t1, T t2, T t3, T t4) {
        Set<T> result = new zza(4);
        result.add(t1);
        result.add(t2);
        result.add(t3);
        result.add(t4);
        return Collections.unmodifiableSet(result);
    }

    public static <T> Set<T> a(T... objects) {
        switch (objects.length) {
            case 0:
                return a();
            case 1:
                return a(objects[0]);
            case 2:
                return a(objects[0], objects[1]);
            case 3:
                return a(objects[0], objects[1], objects[2]);
            case 4:
                return a(objects[0], objects[1], objects[2], objects[3]);
            default:
                Set<T> result;
                // Example: 10 elements go into a zza, 40 into a HashSet; duplicates collapse in
                // either case.
                if (objects.length <= 32) {
                    result = new zza(Arrays.asList(objects));
                } else {
                    result = new HashSet(Arrays.asList(objects));
                }
                return Collections.unmodifiableSet(result);
        }
    }

    public static <K, V> Map<K, V> b(K key, V value) {
        return Collections.singletonMap(key, value);
    }
}
