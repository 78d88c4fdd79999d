/*
 * Non-null display values with German label defaults; numeric fields start at 0.0, with the unit
 * defaulting to km.
 */
package com.zenrania.sdk.model.trees

data class WideDataModel(
    val title: String = "Deine Bäume: 0 ",
    val treesLabel: String = "Nächster Baum in",
    val nextTreeValue: Double = 0.0,
    val treeValueUnit: String = "km",
    val unitCost: Double = 0.0,
    val units: Double = 0.0
)
