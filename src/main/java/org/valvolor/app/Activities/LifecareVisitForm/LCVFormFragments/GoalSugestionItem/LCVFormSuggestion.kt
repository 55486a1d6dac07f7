/*
 * Holds a suggestion string and its selected flag; fromStringList wraps each string as an
 * unselected suggestion and keeps the input order.
 */
package org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.GoalSugestionItem

class LCVFormSuggestion(var suggestion: String = "", var selected: Boolean = false) {
    companion object {
        fun fromStringList(suggestions : ArrayList<String>) : ArrayList<LCVFormSuggestion> {
            return suggestions.map { LCVFormSuggestion(it, false) } as ArrayList<LCVFormSuggestion>

        }
    }
}
