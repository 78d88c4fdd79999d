/*
 * Pairs a mobile image string and a web image string. Both are nullable and empty by default.
 */
package com.zenrania.sdk.model.trees

data class Image(
    val image_mobile: String? = "",
    val image_web: String? = ""
)
