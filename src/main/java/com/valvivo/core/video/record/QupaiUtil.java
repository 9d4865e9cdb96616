/*
 * Declares an empty public class with no fields or methods.
 */
package com.valvivo.core.video.record;

public class QupaiUtil {
}
