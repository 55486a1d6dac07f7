/*
 * Wraps the processing_fee_rules JSON list and also provides a fixed default list of four rules.
 */
package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class StipendRulesWrapper(@SerializedName("processing_fee_rules") val stipendRules: ArrayList<StipendRule>) {
    companion object {
        private const val DEFAULT_CONSTANT_CENTS = 25
        private const val SMALL_TRANSACTION_COEFFICIENT = 0.15f
        private const val MEDIUM_TRANSACTION_COEFFICIENT = 0.05f
        private const val LARGE_TRANSACTION_COEFFICIENT = 0.06f
        private const val MAX_FEE = 100000f

        /**
         * The bands meet at 2 and 20, with the upper bound given first. The middle band uses
         * coefficient 0.05 and a constant of 25 / 100f = 0.25, and the other bands have a constant
         * of 0.
         */
        val DEFAULT_RULES = arrayListOf(StipendRule(0f, 0f, 0f, 0f),
                StipendRule(2f, 0f, SMALL_TRANSACTION_COEFFICIENT, 0f),
                StipendRule(20f, 2f, MEDIUM_TRANSACTION_COEFFICIENT, DEFAULT_CONSTANT_CENTS / 100f),
                StipendRule(MAX_FEE, 20f, LARGE_TRANSACTION_COEFFICIENT, 0f))
    }
}
