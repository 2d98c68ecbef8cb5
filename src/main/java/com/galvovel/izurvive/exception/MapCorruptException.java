/*
 * Checked exception that carries both a message and the underlying cause.
 */
package com.galvovel.izurvive.exception;

public class MapCorruptException extends Exception {

  public MapCorruptException(String message, Throwable throwable) {

    super(message, throwable);
  }
}
