/*
 * Checked exception with no message or cause, using only the default constructor.
 */
package com.galvovel.izurvive.exception;

public class NotMountedException extends Exception {

}
