/*
 * Marker event with no fields; subscribers can react only to its type.
 */
package com.galvovel.izurvive.bus;

public class GroupVisibilityChangedEvent {
}
