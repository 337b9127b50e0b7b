/*
 * Process-wide debug flag, off at start, flipped by MainActivity's long press.
 */
package com.brilenor.widget;

public class Debug {
    public static boolean debug = false;
}
