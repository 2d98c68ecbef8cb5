/*
 * Checked exception with no fields or constructors of its own; callers can tell it apart only by
 * its type.
 */
package com.galvovel.izurvive.billing;

public class Base64DecoderException extends Exception {}
