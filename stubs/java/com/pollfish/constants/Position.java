/*
 * Stand-in for the Pollfish survey SDK (not served by any registry): where the survey indicator
 * would sit on the screen.
 */
package com.pollfish.constants;

public enum Position {
    TOP_LEFT, BOTTOM_LEFT, MIDDLE_LEFT, TOP_RIGHT, BOTTOM_RIGHT, MIDDLE_RIGHT
}
