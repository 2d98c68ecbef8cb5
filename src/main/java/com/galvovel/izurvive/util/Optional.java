package com.galvovel.izurvive.util;

import java.util.NoSuchElementException;

/**
 * Container object which may or may not contain a non-null value.
 * If a value is present, isPresent() returns true and get()
 * returns the value.
 *
 * @param <T> the type of value
 */
public class Optional<T> {
    /**
     * Null only for the empty instance; of() rejects null, so isPresent() can rely on this field
     * alone.
     */
    private T value;

    private Optional() {
        this.value = null;
    }

    private Optional(T value) {
        if (value == null)
            throw new NullPointerException();
        this.value = value;
    }

    /**
     * Returns an empty Optional instance. No value is present for this Optional
     *
     * @param <T> Type of the non-existent value
     * @return an empty Optional
     */
    public static <T> Optional<T> empty() {
        // A new empty instance is made on every call, so test with isPresent() rather than
        // comparing references.
        return new Optional<>();
    }

    /**
     * Returns an Optional describing the given non-null
     * value.
     *
     * @param value the value to describe, which must be non-null
     * @param <T> the type of the value
     * @return an Optional with the value present
     * @throws NullPointerException if value is null
     */
    public static <T> Optional<T> of(T value) {
        return new Optional<>(value);
    }

    /**
     * Return <code>true</code> if there is a value present, otherwise <code>false</code>.
     *
     * @return <code>true</code> if there is a value present, otherwise <code>false</code>
     */
    public boolean isPresent() {
        return value != null;
    }

    /**
     * If a value is present in this {@code Optional}, returns the value,
     * otherwise throws {@code NoSuchElementException}.
     *
     * @return the non-null value held by this {@code Optional}
     * @throws NoSuchElementException if there is no value present
     *
     * @see Optional#isPresent()
     */
    public T get() {
        if (value == null)
            throw new NoSuchElementException();
        return value;
    }
}
