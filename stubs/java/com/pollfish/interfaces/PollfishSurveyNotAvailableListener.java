/*
 * Stand-in for the Pollfish survey SDK (not served by any registry). An activity implementing
 * this is told that no survey is available for this user.
 */
package com.pollfish.interfaces;

public interface PollfishSurveyNotAvailableListener {
    void onPollfishSurveyNotAvailable();
}
