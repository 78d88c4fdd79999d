/*
 * Totals of trees and CO2 saved, optionally broken down per year.
 */
package com.zenrania.sdk.model

data class TreePlantingStatistics(
  val trees: Int? = null,
  val co2Saved: Double? = null,
  val years: List<TreePlantingYearStatistics>? = null
)
