/*
 * Bundles a LargeWidgetModel, a WideDataModel and optional Statistics, with no defaults, so
 * callers must supply all three.
 */
package com.zenrania.sdk.model.trees

import com.zenrania.sdk.model.Statistics

data class EndioTreeConfig(
    val largeModel: LargeWidgetModel,
    val wideModel: WideDataModel,
    val data: Statistics?
)
