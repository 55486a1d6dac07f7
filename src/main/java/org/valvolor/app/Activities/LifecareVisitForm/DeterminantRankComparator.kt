/*
 * Orders determinant ranks by ascending z_index, so the lower z_index sorts first.
 */
package org.valvolor.app.Activities.LifecareVisitForm

import org.valvolor.api.Models.DeterminantRank

object DeterminantRankComparator: Comparator<DeterminantRank> {
    /**
     * For z_index 3 against 5 the result is -2, so rank A comes first.
     */
    override fun compare(rankA: DeterminantRank, rankB: DeterminantRank): Int = rankA.z_index - rankB.z_index
}
