/*
 * Adds null-tolerant classification properties to TransactionType, and a null receiver answers
 * false to every one.
 */
@file:JvmName("TransactionTypeKt")

package com.zenrania.sdk.model

val TransactionType?.isCustomActivity
  get() = this == TransactionType.CUSTOM_ACTIVITY

val TransactionType?.isEmission: Boolean
  get() = this in listOf(
    TransactionType.ACTIVITY_CAR,
    TransactionType.ACTIVITY_AIRPLANE
  )

val TransactionType?.isLot
  get() = this == TransactionType.LOTTERY_PURCHASED

val TransactionType?.isMobility
  get() = this in TransactionType.mobility()

/**
 * Any non-null type other than car and airplane counts, so CUSTOM_ACTIVITY and VOUCHER_PURCHASED
 * are savings too.
 */
val TransactionType?.isSaving: Boolean
  get() = this != null && !isEmission

val TransactionType?.isVoucher
  get() = this == TransactionType.VOUCHER_PURCHASED
