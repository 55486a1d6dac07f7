/*
 * Reduction step for an RxJava reduce or collect over touchpoint answers, which appends each
 * answer to one running list.
 */
package org.valvolor.app.Activities.LifecareVisitForm

import io.reactivex.functions.BiFunction

import org.valvolor.api.Models.TouchpointAnswer

object TouchpointAnswerAdder: BiFunction<ArrayList<TouchpointAnswer>, TouchpointAnswer, ArrayList<TouchpointAnswer>> {
    override fun apply(accAnswers: ArrayList<TouchpointAnswer>, tpAnswer: TouchpointAnswer): ArrayList<TouchpointAnswer> {
        // The accumulator is changed in place and the same instance is returned, so the seed list
        // ends up holding the answers.
        accAnswers.add(tpAnswer)
        return accAnswers
    }
}
