/*
 * Stand-in for the Pollfish survey SDK (not served by any registry). An activity implementing
 * this is told that the user finished a survey.
 */
package com.pollfish.interfaces;

public interface PollfishSurveyCompletedListener {
    void onPollfishSurveyCompleted(boolean playfulSurvey, int surveyPrice);
}
