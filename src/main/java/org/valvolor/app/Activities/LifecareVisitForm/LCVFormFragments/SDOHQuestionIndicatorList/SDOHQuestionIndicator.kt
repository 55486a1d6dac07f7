/*
 * Holds one indicator's numeric value, icon text, display state (one of the three constants) and
 * value text color.
 */
package org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.SDOHQuestionIndicatorList

class SDOHQuestionIndicator(
    var value:Int = -1,
    val icon:String = "home",
    var state:String = DEFAULT,
    var color:Int = 0
) {
    companion object{
        const val ACTIVE = "ACTIVE"
        const val COMPLETE = "COMPLETE"
        const val DEFAULT = "DEFAULT"
    }

    /**
     * A value of zero or more counts as set, so the default -1 reads as unset.
     */
    fun hasValue():Boolean{
        return value >= 0
    }
}
