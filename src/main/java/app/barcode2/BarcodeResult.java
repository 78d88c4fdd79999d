/*
 * Wraps a RawBarcode and rejects null. At construction, when a Matrix is given, it passes the
 * barcode's bounding box and corner points through that matrix and keeps the results. The public
 * getters pass straight through to the wrapped barcode, except getFormat, which folds out-of-range
 * format codes to -1. The nested static classes hold typed barcode payloads such as Wi-Fi, URL,
 * SMS, geo point, contact, email, phone, person name, driver licence, date-time and line set, each
 * in final fields set once by its constructor.
 */
package app.barcode2;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

import com.google.android.gms.common.internal.Preconditions;

import java.util.List;

import app.barcodedata.RawBarcode;
import com.google.mlkit.vision.common.internal.CommonConvertUtils;

public class BarcodeResult {
    private final RawBarcode barcode;
    /**
     * Box taken from the wrapped barcode and passed through the matrix when both are non-null;
     * null when the barcode reports no box.
     */
    private final Rect boundingBox;
    /**
     * Corner points from the wrapped barcode, mapped the same way as the box when both they and
     * the matrix are non-null.
     */
    private final Point[] cornerPoints;

    public BarcodeResult(RawBarcode barcode, Matrix matrix) {
        // checkNotNull throws NullPointerException for a null barcode, so the getters below can
        // call the wrapped barcode without null checks.
        this.barcode = Preconditions.checkNotNull(barcode);
        Rect r0 = barcode.getBoundingBox();
        // Both the box and the matrix must be non-null; with a null matrix the box is kept exactly
        // as the barcode reported it.
        if(r0 != null && matrix != null) {
            // The call's return value is discarded, and r0 itself is what gets stored below.
            CommonConvertUtils.transformRect(r0, matrix);
        }

        this.boundingBox = r0;
        // Corner points follow the same rule as the box: they are transformed only when both the
        // array and the matrix are non-null.
        Point[] p2 = barcode.getCornerPoints();
        if(p2 != null && matrix != null) {
            CommonConvertUtils.transformPointArray(p2, matrix);
        }

        this.cornerPoints = p2;
    }

    /**
     * This getter and the ones below return the wrapped barcode's objects without conversion.
     */
    public DriverLicense getDriverLicense() {
        return this.barcode.getDriverLicense();
    }

    public ContactInfo getContactInfo() {
        return this.barcode.getContactInfo();
    }

    public Email2 getEmail() {
        return this.barcode.getEmail();
    }

    // Formats above 4096 are reported as -1, and so is 0.
    public int getFormat() {
        // Trace: 256 passes both checks and is returned as 256; 0 returns -1; 8192 takes the else
        // branch and becomes -1; a negative value such as -5 passes both checks and is returned
        // unchanged.
        int format = this.barcode.getFormat();
        if(format <= 4096) {
            if(format == 0) {
                return -1;
            }
        }
        else {
            format = -1;
        }

        return format;
    }

    public GeoPoint getGeoPoint() {
        return this.barcode.getGeoPoint();
    }

    public Phone getPhone() {
        return this.barcode.getPhone();
    }

    public String getDisplayValue() {
        return this.barcode.getDisplayValue();
    }

    public Sms getSms() {
        return this.barcode.getSms();
    }

    public UrlBookmark getUrl() {
        return this.barcode.getUrl();
    }

    public int getValueType() {
        return this.barcode.getValueType();
    }

    public Wifi getWifi() {
        return this.barcode.getWifi();
    }

    /**
     * Network name, password and encryption type code, stored exactly as passed; the type code is
     * not range-checked.
     */
    public static class Wifi {
        private final String ssid;
        private final String password;
        private final int encryptionType;

        public Wifi(String ssid, String password, int encryptionType) {
            super();
            this.ssid = ssid;
            this.password = password;
            this.encryptionType = encryptionType;
        }

        public int getEncryptionType() {
            return this.encryptionType;
        }

        public String getPassword() {
            return this.password;
        }

        public String getSsid() {
            return this.ssid;
        }
    }

    /**
     * Title and URL pair, both kept as given, including null.
     */
    public static class UrlBookmark {
        private final String title;
        private final String url;

        public UrlBookmark(String title, String url) {
            super();
            this.title = title;
            this.url = url;
        }

        public String getTitle() {
            return this.title;
        }

        public String getUrl() {
            return this.url;
        }
    }

    /**
     * The constructor takes the message before the phone number.
     */
    public static class Sms {
        private final String message;
        private final String phoneNumber;

        public Sms(String message, String phoneNumber) {
            super();
            this.message = message;
            this.phoneNumber = phoneNumber;
        }

        public String getMessage() {
            return this.message;
        }

        public String getPhoneNumber() {
            return this.phoneNumber;
        }
    }

    /**
     * Latitude and longitude stored as doubles with no range check, so out-of-range coordinates
     * are kept as given.
     */
    public static class GeoPoint {
        private final double latitude;
        private final double longitude;

        public GeoPoint(double latitude, double longitude) {
            super();
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public double getLatitude() {
            return this.latitude;
        }

        public double getLongitude() {
            return this.longitude;
        }
    }

    /**
     * The raw List arguments are stored and returned as the same references, so a caller that
     * changes a list it passed in or got back changes this object's contents. The constructor
     * order is name, organization, title, urls, phones, emails, addresses, which differs from the
     * field order.
     */
    public static class ContactInfo {
        private final List addresses;
        private final PersonName name;
        private final String organization;
        private final List phones;
        private final String title;
        private final List urls;
        private final List emails;

        public ContactInfo(PersonName name, String organization, String title, List urls, List phones, List emails, List addresses) {
            super();
            this.name = name;
            this.organization = organization;
            this.title = title;
            this.urls = urls;
            this.phones = phones;
            this.emails = emails;
            this.addresses = addresses;
        }

        public List getAddresses() {
            return this.addresses;
        }

        public List getPhones() {
            return this.phones;
        }

        public PersonName getName() {
            return this.name;
        }

        public String getOrganization() {
            return this.organization;
        }

        public List getUrls() {
            return this.urls;
        }

        public String getTitle() {
            return this.title;
        }

        public List getEmails() {
            return this.emails;
        }
    }

    /**
     * The constructor takes the type code first, then address, subject and body.
     */
    public static class Email2 {
        private final String address;
        private final String body;
        private final String subject;
        private final int type;

        public Email2(int type, String address, String subject, String body) {
            super();
            this.type = type;
            this.address = address;
            this.subject = subject;
            this.body = body;
        }

        public String getAddress() {
            return this.address;
        }

        public String getBody() {
            return this.body;
        }

        public String getSubject() {
            return this.subject;
        }

        public int getType() {
            return this.type;
        }
    }

    /**
     * Phone number text and its type code, stored without validation.
     */
    public static class Phone {
        private final String number;
        private final int type;

        public Phone(String number, int type) {
            super();
            this.number = number;
            this.type = type;
        }

        public String getNumber() {
            return this.number;
        }

        public int getType() {
            return this.type;
        }
    }

    /**
     * The constructor takes formattedName first, followed by first, middle and last name, prefix,
     * pronunciation and suffix; all are kept as given.
     */
    public static class PersonName {
        private final String firstName;
        private final String formattedName;
        private final String lastName;
        private final String middleName;
        private final String prefix;
        private final String pronunciation;
        private final String suffix;

        public PersonName(String formattedName, String firstName, String middleName, String lastName, String prefix, String pronunciation, String suffix) {
            super();
            this.formattedName = formattedName;
            this.firstName = firstName;
            this.middleName = middleName;
            this.lastName = lastName;
            this.prefix = prefix;
            this.pronunciation = pronunciation;
            this.suffix = suffix;
        }

        public String getLastName() {
            return this.lastName;
        }

        public String getFormattedName() {
            return this.formattedName;
        }

        public String getPronunciation() {
            return this.pronunciation;
        }

        public String getPrefix() {
            return this.prefix;
        }

        public String getMiddleName() {
            return this.middleName;
        }

        public String getFirstName() {
            return this.firstName;
        }

        public String getSuffix() {
            return this.suffix;
        }
    }

    /**
     * The constructor starts with licenseNumber and addressCity, then the names and gender, then
     * the issue and expiry dates as CalendarDateTime values.
     */
    public static class DriverLicense {
        private final String addressCity;
        private final CalendarDateTime expiryDate;
        private final String firstName;
        private final String gender;
        private final CalendarDateTime issueDate;
        private final String lastName;
        private final String licenseNumber;

        public DriverLicense(String licenseNumber, String addressCity, String firstName, String lastName, String gender, CalendarDateTime issueDate, CalendarDateTime expiryDate) {
            super();
            this.licenseNumber = licenseNumber;
            this.addressCity = addressCity;
            this.firstName = firstName;
            this.lastName = lastName;
            this.gender = gender;
            this.issueDate = issueDate;
            this.expiryDate = expiryDate;
        }

        public String getAddressCity() {
            return this.addressCity;
        }

        public CalendarDateTime getExpiryDate() {
            return this.expiryDate;
        }

        public String getFirstName() {
            return this.firstName;
        }

        public String getLastName() {
            return this.lastName;
        }

        public CalendarDateTime getIssueDate() {
            return this.issueDate;
        }

        public String getGender() {
            return this.gender;
        }

        public String getLicenseNumber() {
            return this.licenseNumber;
        }
    }

    /**
     * Date and time parts are stored without validation, so a value such as month 13 is kept. The
     * constructor order is year, month, day, hours, minutes, seconds, the UTC flag and the time
     * zone string.
     */
    public static class CalendarDateTime {
        private final int day;
        private final int hours;
        private final int minutes;
        private final int month;
        private final int seconds;
        private final int year;
        private final boolean utc;
        private final String timeZone;

        public CalendarDateTime(int year, int month, int day, int hours, int minutes, int seconds, boolean utc, String timeZone) {
            super();
            this.year = year;
            this.month = month;
            this.day = day;
            this.hours = hours;
            this.minutes = minutes;
            this.seconds = seconds;
            this.utc = utc;
            this.timeZone = timeZone;
        }

        public int getDay() {
            return this.day;
        }

        public int getHours() {
            return this.hours;
        }

        public int getMinutes() {
            return this.minutes;
        }

        public int getMonth() {
            return this.month;
        }

        public int getSeconds() {
            return this.seconds;
        }

        public int getYear() {
            return this.year;
        }

        public boolean isUtc() {
            return this.utc;
        }
    }

    /**
     * The count is stored separately from the lines and is never compared with lines.length, so
     * getCount can differ from getLines().length.
     */
    public static class LineSet {
        private final int count;
        private final String[] lines;

        public LineSet(int count, String[] lines) {
            super();
            this.count = count;
            this.lines = lines;
        }

        /**
         * Returns the same array that was passed to the constructor.
         */
        public String[] getLines() {
            return this.lines;
        }

        public int getCount() {
            return this.count;
        }
    }
}
