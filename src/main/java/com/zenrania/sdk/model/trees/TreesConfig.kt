/*
 * Coin settings: a nullable CO2 amount per coin plus non-null coin images and name.
 */
package com.zenrania.sdk.model.trees

data class TreesConfig(
    val co2_needed_to_coin: Double? = 0.0,
    val coin_images: CoinImages = CoinImages(),
    val coin_name: CoinName = CoinName()
)
