/*
 * Holds title, image URL and body text for the large widget. All three are nullable strings that
 * default to empty.
 */
package com.zenrania.sdk.model.trees

data class LargeWidgetModel(
    val title:String? = "",
    val imgUrl:String? = "",
    val body:String?=""
)
