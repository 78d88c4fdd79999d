/*
 * Holds one nullable string for each of the keys de, en, ja and pt. Each defaults to empty.
 */
package com.zenrania.sdk.model.trees

data class Description(
    val de: String? = "",
    val en: String? = "",
    val ja: String? = "",
    val pt: String? = ""
)
