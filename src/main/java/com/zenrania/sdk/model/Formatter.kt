/*
 * Turns numbers and second counts into display strings through three shared grouping DecimalFormat
 * patterns. Public methods pick precision by magnitude, and the one-decimal path strips a zero
 * decimal.
 */
package com.zenrania.sdk.model

import java.text.DecimalFormat

object Formatter {

    private val oneDecimalFormatter = DecimalFormat("#,##0.0")
    private val twoDecimalFormatter = DecimalFormat("#,##0.00")
    private val noDecimalFormatter = DecimalFormat("#,##0")

    private fun oneDecimal(value: Double): String {
        val formattedNumber = oneDecimalFormatter.format(value)
        return removeZeroDecimal(formattedNumber)
    }

    // Drops a trailing zero decimal together with its separator.
    private fun removeZeroDecimal(formattedNumber: String): String {
        // One-decimal output ends in its decimal digit, so a match drops that digit and the
        // separator before it: 12.04 formats as 12.0, returned as 12.
        val zero = noDecimalFormatter.format(0)
        if (formattedNumber.endsWith(zero)) {
            return formattedNumber.substring(startIndex = 0, endIndex = formattedNumber.lastIndex - 1)
        }
        return formattedNumber
    }

    fun getFormattedDecimal(value: Double): String {
        return when {
            // Values in (0, 1) keep two decimals, so 0.5 gives 0.50; zero and values from 1000
            // lose decimals, 2500.7 giving 2,501; the rest, negatives included, use one decimal.
            value > 0 && value < 1 -> twoDecimal(value)
            value == 0.0 || value >= 1000 -> getFormattedNoDecimal(value)
            else -> oneDecimal(value)
        }
    }

    fun getFormattedNoDecimal(value: Double) = noDecimalFormatter.format(value)

    fun getFormattedTimeFromSeconds(value: Long): String {
        // Whole hours and leftover minutes each end with a space, so 3720 gives "1h 2m " and 3600
        // gives "1h "; leftover seconds are dropped.
        if (value < 60) return "0m"
        val minutes = (value / 60) % 60
        val hours = value / 60 / 60
        var output = ""
        if (hours > 0) {
            output = "${hours}h "
        }

        if (minutes > 0) {
            output = "$output${minutes}m "
        }
        return output
    }

    fun twoDecimal(value: Double) = twoDecimalFormatter.format(value)

    private fun oneDecimal(value: Float): String {
        val formattedNumber = oneDecimalFormatter.format(value.toDouble())
        return removeZeroDecimal(formattedNumber)
    }

    fun getFormattedNoDecimal(value: Int) = noDecimalFormatter.format(value.toLong())

    fun twoDecimal(value: Float) = twoDecimalFormatter.format(value.toDouble())

    fun getFormattedNoDecimal(value: Long) = noDecimalFormatter.format(value)

    fun getFormattedDecimal(value: Float): String {
        return when {
            value > 0 && value < 1 -> twoDecimal(value)
            value == 0.0f || value >= 1000 -> getFormattedNoDecimal(value)
            else -> oneDecimal(value)
        }
    }

    fun getFormattedNoDecimal(value: Float) = noDecimalFormatter.format(value.toDouble())
}
