/*
 * Part of a small replacement written for this project for the MPAndroidChart library, not the
 * library's code: only what the app's charts call.
 */
package com.github.mikephil.charting.components;

/** The chart's description; the app only switches it off, and it has no text to draw here. */
public class Description extends ComponentBase {
}
