/*
 * Stand-in for the Pollfish survey SDK (not served by any registry). An activity implementing
 * this is told that a survey was received and can be shown.
 */
package com.pollfish.interfaces;

public interface PollfishSurveyReceivedListener {
    void onPollfishSurveyReceived(boolean playfulSurvey, int surveyPrice);
}
