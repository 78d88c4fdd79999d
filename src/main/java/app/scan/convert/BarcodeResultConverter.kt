/*
 * Converts a scanned BarcodeResult into the matching quickie content Parcelable by switching on
 * its numeric valueType. The public entry point, toParcelable, picks one branch per supported
 * code. The email, phone and contact branches share private extension helpers whose receivers are
 * nullable, so a null sub-object still yields a fully populated Parcelable. No state is kept, so
 * calls are independent and need no order.
 */
package app.scan.convert

import android.os.Parcelable
import app.barcode2.BarcodeResult
import io.github.g00fy2.quickie.content.AddressParcelable
import io.github.g00fy2.quickie.content.CalendarDateTimeParcelable
import io.github.g00fy2.quickie.content.CalendarEventParcelable
import io.github.g00fy2.quickie.content.ContactInfoParcelable
import io.github.g00fy2.quickie.content.EmailParcelable
import io.github.g00fy2.quickie.content.GeoPointParcelable
import io.github.g00fy2.quickie.content.PersonNameParcelable
import io.github.g00fy2.quickie.content.PhoneParcelable
import io.github.g00fy2.quickie.content.SmsParcelable
import io.github.g00fy2.quickie.content.UrlBookmarkParcelable
import io.github.g00fy2.quickie.content.WifiParcelable

/**
 * It is abstract and holds only a companion, so callers use BarcodeResultConverter.toParcelable
 * and never create an instance.
 */
internal abstract class BarcodeResultConverter {
    internal companion object {
        // Missing barcode parts are mapped to empty values; unknown value types give null.
        internal fun toParcelable(barcode: BarcodeResult): Parcelable? = when (barcode.valueType) {
            8 -> UrlBookmarkParcelable(
                title = barcode.url?.title.orEmpty(),
                url = barcode.url?.url.orEmpty(),
            )

            // A missing wifi part gives encryptionType 0 and an empty password and ssid.
            9 -> WifiParcelable(
                encryptionType = barcode.wifi?.encryptionType ?: 0,
                password = barcode.wifi?.password.orEmpty(),
                ssid = barcode.wifi?.ssid.orEmpty(),
            )

            // Email and phone reuse the helpers that the contact branch uses, so standalone and
            // nested entries map the same way.
            2 -> barcode.email.toEmail()
            6 -> barcode.sms.let {
                SmsParcelable(
                    message = it?.message.orEmpty(),
                    phoneNumber = it?.phoneNumber.orEmpty(),
                )
            }

            4 -> barcode.phone.toPhone()
            1 -> barcode.contactInfo.let {
                // Null list elements still go through toAddress, toEmail and toPhone and become
                // entries with empty fields, but null urls are dropped: urls [null, "x"] give
                // ["x"], while emails [null] give one EmailParcelable with empty fields.
                ContactInfoParcelable(
                    addresses = it?.addresses?.map { a -> a.toAddress() } ?: listOf(),
                    emails = it?.emails?.map { e -> e.toEmail() } ?: listOf(),
                    name = it?.name.toPersonName(),
                    organization = it?.organization.orEmpty(),
                    phones = it?.phones?.map { p -> p.toPhone() } ?: listOf(),
                    title = it?.title.orEmpty(),
                    urls = it?.urls?.filterNotNull() ?: listOf(),
                )
            }

            // Without a geo point, both coordinates become 0.0, which looks the same as a real
            // point at 0,0.
            10 -> GeoPointParcelable(
                lat = barcode.geoPoint?.latitude ?: 0.0,
                lng = barcode.geoPoint?.longitude ?: 0.0,
            )

            11 -> barcode.calendarEvent.let {
                // Arguments are passed by position, not by name, so reordering these lines changes
                // which field gets which value.
                CalendarEventParcelable(
                    it?.description.orEmpty(),
                    it?.end.toCalendarDateTime(),
                    it?.location.orEmpty(),
                    it?.organizer.orEmpty(),
                    it?.start.toCalendarDateTime(),
                    it?.status.orEmpty(),
                    it?.summary.orEmpty(),
                )
            }

            else -> null
        }

        // Missing date-time fields are marked with -1.
        private fun BarcodeResult.CalendarDateTime?.toCalendarDateTime() = CalendarDateTimeParcelable(
            year = this?.year ?: -1,
            month = this?.month ?: -1,
            day = this?.day ?: -1,
            hours = this?.hours ?: -1,
            minutes = this?.minutes ?: -1,
            seconds = this?.seconds ?: -1,
            isUtc = this?.isUtc ?: false,
        )

        /**
         * A null email gives type 0 and empty address, body and subject.
         */
        private fun BarcodeResult.Email?.toEmail() = EmailParcelable(
            address = this?.address.orEmpty(),
            body = this?.body.orEmpty(),
            subject = this?.subject.orEmpty(),
            type = this?.type ?: 0,
        )

        private fun BarcodeResult.Phone?.toPhone() = PhoneParcelable(
            number = this?.number.orEmpty(),
            type = this?.type ?: 0,
        )

        /**
         * The LineSet's count becomes addressType, and null lines are dropped, so lines [a, null]
         * give addressLines [a].
         */
        private fun BarcodeResult.LineSet?.toAddress() = AddressParcelable(
            addressLines = this?.lines?.toList()?.filterNotNull() ?: listOf(),
            addressType = this?.count ?: 0,
        )

        /**
         * Each name part falls back to an empty string, so a contact without a name still gets a
         * PersonNameParcelable.
         */
        private fun BarcodeResult.PersonName?.toPersonName() = PersonNameParcelable(
            lastName = this?.lastName.orEmpty(),
            formattedName = this?.formattedName.orEmpty(),
            pronunciation = this?.pronunciation.orEmpty(),
            prefix = this?.prefix.orEmpty(),
            firstName = this?.firstName.orEmpty(),
            middleName = this?.middleName.orEmpty(),
            suffix = this?.suffix.orEmpty(),
        )
    }
}
