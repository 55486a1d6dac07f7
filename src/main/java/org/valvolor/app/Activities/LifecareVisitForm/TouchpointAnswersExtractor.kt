/*
 * Maps a touchpoint to its list of answers so later steps can flatten or merge them.
 */
package org.valvolor.app.Activities.LifecareVisitForm

import io.reactivex.functions.Function

import org.valvolor.api.Models.Touchpoint
import org.valvolor.api.Models.TouchpointAnswer

object TouchpointAnswersExtractor: Function<Touchpoint, ArrayList<TouchpointAnswer>> {
    /**
     * Casting requires answers to be an ArrayList at runtime, or a ClassCastException is thrown.
     */
    override fun apply(tp: Touchpoint): ArrayList<TouchpointAnswer> = tp.answers as ArrayList<TouchpointAnswer>
}
