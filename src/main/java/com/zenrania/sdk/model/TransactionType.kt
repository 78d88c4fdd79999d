/*
 * Maps the integer codes carried on transactions to a fixed set of activity and purchase kinds. It
 * also groups those kinds into ordered subsets that callers use as filters or display orders, and
 * each subset is built fresh on every call.
 */
package com.zenrania.sdk.model

/**
 * Codes are not contiguous (2, 3, 4, 5, 6, 10, 15, 25 and so on), so lookups go through fromCode
 * rather than ordinal.
 */
enum class TransactionType(val code: Int) {
  ACTIVITY_CYCLING(2),
  ACTIVITY_PUBLIC_TRANSPORT(3),
  ACTIVITY_LONG_DISTANCE_PUBLIC_TRANSPORT(4),
  ACTIVITY_AIRPLANE(5),
  ACTIVITY_CAR(6),
  ACTIVITY_WALKING(10),
  ACTIVITY_RUNNING(15),

  CUSTOM_ACTIVITY(25),

  VOUCHER_PURCHASED(30),
  TREE_PLANTED(35),
  LOTTERY_PURCHASED(40),
  USER_REFERRAL(45);

  companion object {

    fun displayed(): Array<TransactionType> {
      return arrayOf(
        ACTIVITY_AIRPLANE,
        ACTIVITY_CAR,
        ACTIVITY_PUBLIC_TRANSPORT,
        ACTIVITY_LONG_DISTANCE_PUBLIC_TRANSPORT,
        ACTIVITY_CYCLING,
        ACTIVITY_WALKING
      )
    }

    /**
     * Scans every constant in turn; a null or unmatched code, such as 1, yields null instead of
     * throwing.
     */
    fun fromCode(code: Int?): TransactionType? {
      for (value in values()) {
        if (code != null && value.code == code) {
          return value
        }
      }

      return null
    }

    fun mobility(): Array<TransactionType> {
      return arrayOf(
        ACTIVITY_WALKING,
        ACTIVITY_RUNNING,
        ACTIVITY_CYCLING,
        ACTIVITY_PUBLIC_TRANSPORT,
        ACTIVITY_LONG_DISTANCE_PUBLIC_TRANSPORT,
        ACTIVITY_CAR,
        ACTIVITY_AIRPLANE
      )
    }

    fun solvaRenAll(): List<TransactionType> {
      return listOf(
        ACTIVITY_CYCLING,
        ACTIVITY_PUBLIC_TRANSPORT,
        ACTIVITY_CAR,
        ACTIVITY_AIRPLANE
      )
    }

    fun solvaRenMotorized(): List<TransactionType> {
      return listOf(
        ACTIVITY_PUBLIC_TRANSPORT,
        ACTIVITY_CAR,
        ACTIVITY_AIRPLANE
      )
    }

    /**
     * Same order as displayed but without ACTIVITY_LONG_DISTANCE_PUBLIC_TRANSPORT.
     */
    fun tracked(): Array<TransactionType> {
      return arrayOf(
        ACTIVITY_AIRPLANE,
        ACTIVITY_CAR,
        ACTIVITY_PUBLIC_TRANSPORT,
        ACTIVITY_CYCLING,
        ACTIVITY_WALKING
      )
    }

  }

}
