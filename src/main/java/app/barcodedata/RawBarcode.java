package app.barcodedata;

import android.graphics.Point;
import android.graphics.Rect;

import app.barcode2.BarcodeResult;

/**
 * Source of a scanned barcode's data, wrapped by BarcodeResult (the app's copy of ML Kit's
 * BarcodeSource, returning BarcodeResult's own value holders).
 */
public interface RawBarcode {
    Rect getBoundingBox();

    Point[] getCornerPoints();

    int getFormat();

    int getValueType();

    String getDisplayValue();

    BarcodeResult.ContactInfo getContactInfo();

    BarcodeResult.DriverLicense getDriverLicense();

    BarcodeResult.Email2 getEmail();

    BarcodeResult.GeoPoint getGeoPoint();

    BarcodeResult.Phone getPhone();

    BarcodeResult.Sms getSms();

    BarcodeResult.UrlBookmark getUrl();

    BarcodeResult.Wifi getWifi();
}
