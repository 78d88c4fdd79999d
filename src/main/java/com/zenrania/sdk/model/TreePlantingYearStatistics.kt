/*
 * One year's tree count and CO2 saved, with the year as text.
 */
package com.zenrania.sdk.model

data class TreePlantingYearStatistics(
  val trees: Int? = null,
  val co2Saved: Double? = null,
  val year: String? = null
)
