/*
 * Declares one callback, goToSDOHSurvey, implemented by the survey's host activity.
 */
package org.valvolor.app.Activities.SDOHSurveyActivity

interface SDOHSurveyListener {

    fun goToSDOHSurvey()
}
