/*
 * Stand-in for the Pollfish survey SDK (not served by any registry). An activity implementing
 * this is told that the survey panel was opened.
 */
package com.pollfish.interfaces;

public interface PollfishOpenedListener {
    void onPollfishOpened();
}
