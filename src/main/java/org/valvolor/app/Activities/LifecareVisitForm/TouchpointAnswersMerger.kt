/*
 * Reduction step that joins each touchpoint's answers onto the answers gathered so far, with
 * earlier answers kept first.
 */
package org.valvolor.app.Activities.LifecareVisitForm

import io.reactivex.functions.BiFunction

import org.valvolor.api.Models.TouchpointAnswer

object TouchpointAnswersMerger: BiFunction<ArrayList<TouchpointAnswer>, ArrayList<TouchpointAnswer>, ArrayList<TouchpointAnswer>> {
    override fun apply(accAnswers: ArrayList<TouchpointAnswer>, tpAnswers: ArrayList<TouchpointAnswer>): ArrayList<TouchpointAnswer> {
        // Plus builds a new list and leaves both inputs unchanged, e.g. [a] plus [b, c] gives [a,
        // b, c].
        return (accAnswers + tpAnswers) as ArrayList<TouchpointAnswer>
    }
}
