/*
 * Maps integer codes to mobility types; from returns null for unknown codes.
 */
package com.zenrania.sdk.model

enum class MobilityType(val code: Int) {
  WALKING(10),
  RUNNING(15),
  CYCLING(2),
  PUBLIC_TRANSPORT(3),
  PUBLIC_TRANSPORT_REGIONAL(4),
  AIRPLANE(5),
  CAR(6);
  companion object {
    fun from(code: Int?) = values().firstOrNull { it.code == code }
  }
}
