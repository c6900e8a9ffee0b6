/*
 * Declares a picker class that has no fields or methods.
 */
package com.drasarel.widget.picker;

public class RegionPicker {
}
