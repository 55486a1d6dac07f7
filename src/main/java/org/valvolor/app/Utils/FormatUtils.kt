/*
 * Formats amounts as dollar strings with two decimals and no digit grouping, using DecimalFormat
 * with the default locale's symbols.
 */
package org.valvolor.app.Utils

import android.util.Log

import java.math.BigDecimal
import java.text.DecimalFormat

class FormatUtils {
    fun formatNumberToCurrency(n: Float): String {
        // In DecimalFormat, '$' is a literal prefix. A negative value gets a leading minus, e.g.
        // -2f gives "-$2.00", and 1234.5f gives "$1234.50".
        val pattern = "$0.00"
        val decimalFormat = DecimalFormat(pattern)
        val number: Double? = n * 1.0
        // Rounds half-even: 3.456f gives "$3.46".
        val formattedValue = decimalFormat.format(number)
        Log.d("CURRENCY_FORMAT", "n => $number formattedValue => $formattedValue")
        return formattedValue
    }

    fun formatNumberToCurrency(n: BigDecimal): String {
        val pattern = "$0.00"
        val decimalFormat = DecimalFormat(pattern)
        // BigDecimal is formatted exactly, so 2.345 rounds half-even to "$2.34".
        val formattedValue = decimalFormat.format(n)
        return formattedValue
    }
}
