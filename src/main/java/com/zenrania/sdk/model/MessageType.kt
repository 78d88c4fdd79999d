/*
 * Maps the message type strings used on the wire to enum constants, and back through key.
 */
package com.zenrania.sdk.model

enum class MessageType(val key: String) {
  close("close"),
  disableSource("disable_source"),
  enableSource("enable_source"),
  error("error"),
  initialize("initialize"),
  initRequest("init_request"),
  permissionStatus("permissions_status"),
  privacyPolicyAccepted("pp_accepted"),
  requestPermission("request_permissions"),
  saveData("save_data"),
  shareVoucherCode("share_voucher_code"),
  shareReferral("share_referral"),
  shareBadge("share_badge"),
  sourceEnabled("source_enabled"),
  sourceDisabled("source_disabled"),
  statusBar("status_bar"),
  tokenRequest("token_request"),
  onboardingCompleted("onboarding_completed"),
  requestStoreReview("request_store_review"),
  requestCurrentLocation("request_current_location"),
  requestQrCodeScanner("request_qrcode_scanner"),
  /**
   * The wire key differs from the constant name here.
   */
  openGoogleMaps("request_give_direction"),
  updateToken("update_token"),
  requestNewToken("request_new_token"),
  requestOpenEmailApp("request_open_email_app"),
  notification("notification"),
  requestDebugInfo("request_debug_info"),
  requestCameraImage("request_camera_image"),
  debugData("debug_info");

  companion object {
    /**
     * Trims the input and returns the first constant with that key, or null. For example, "
     * save_data " gives saveData, while a null key matches nothing and gives null.
     */
    fun from(key: String?) = values().firstOrNull { it.key == key?.trim() }
  }
}
