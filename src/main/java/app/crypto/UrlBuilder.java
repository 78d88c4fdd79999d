package app.crypto;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import app.MilaFen;

/**
 * Abstract class which offers static helper methods to construct URLs for ApiObjects
 *
 */
public abstract class UrlBuilder {
    public static String appendLocation (String uri) {

        StringBuilder builder = new StringBuilder(uri);

        String lng = "0.0";
        String lat = "0.0";

        LocationFinder f = LocationFinder.getInstance();
        HashMap map;

        if (f != null && !(map = f.getLocationData()).isEmpty()) {
            lng = (String)map.get("LONGITUDE");
            lat = (String)map.get("LATITUDE");
        }


        if (builder.length() > 0 && builder.indexOf("://") > 0 ) {
            String postfix = "::" + lat + "," + lng;
            uri += postfix;
            builder = new StringBuilder(uri);
        }

        return builder.toString();
    }

    /** Static method that will replace all known placeholders in urls that make API objects
     *
     * placeholders are always in "{somename}" form
     *
     * API objects have list of available languages and if requested language is not present
     * in array, {language} is replaced with empty string
     *
     * Missing location is replaced with 0.0.
     *
     * After filling languages and location placeholders, double slashes that are made at least for 'base' url
     * are removed (the first two slashes after scheme are preserved), so http://location//language//path"
     * produces "http://location/language/path".
     *
     * @param uri url of the object containing placeholders
     * @param languages array of languages that are expected to be supported by URL (for {language} placeholder)
     * @return copy of incoming string with all found placeholder replaced
     */
    public static String fillPlaceholders(String uri, ArrayList languages) {
        StringBuilder builder = new StringBuilder(uri);

        String longitude = "0.0";
        String latitude = "0.0";

        LocationFinder f = LocationFinder.getInstance();
        HashMap map;

        if (f != null && !(map = f.getLocationData()).isEmpty()) {
            longitude = (String)map.get("LONGITUDE");
            latitude = (String)map.get("LATITUDE");
        }

        // Each call replaces only the first occurrence of its placeholder; a second "{shop}" stays
        // as it is.
        replacePlaceholder (builder,"{latitude}",latitude);
        replacePlaceholder (builder,"{longitude}",longitude);
        replacePlaceholder (builder,"{shop}", MilaFen.getInstance().getShopId());

        // With an identity, {login} becomes "login/<identity>/<payment identifier>". Without one,
        // the placeholder is deleted.
        if (!MilaFen.getInstance().getLoginIdentity().isEmpty()) {
            replacePlaceholder(builder, "{login}", "login/" +MilaFen.getInstance().getLoginIdentity() + "/" + MilaFen.getInstance().getOtp());
        }
        else {
            replacePlaceholder(builder, "{login}", null);
        }

        String lang = "";
        // lang stays empty when the list is null or empty, has no match, or the comparison throws,
        // e.g. on a non-String entry.
        try {

            if (languages != null && !languages.isEmpty()) {
                String desired = MilaFen.getInstance().getCurrentLanguage();
                for (Object check : languages) {
                    if ( desired.equals((String)check) ) {
                        lang = desired;
                        break;
                    }
                }
            }
        }
        catch (Exception e) {
            Log.e("ValueUtils","Exception when checking languages", e);
        }

        replacePlaceholder (builder,"{language}",lang);

        // trim extra slashes
        try {
            if (builder.length() > 0 && builder.indexOf("://") > 0 ) {
                int index = builder.indexOf("://") + 3;
                String start = builder.substring(0,index);
                String remainder = builder.substring(index,builder.length());
                // This is a single non-overlapping pass, so "///" becomes "//". Any "//" later in
                // the path or query also collapses.
                String ending = remainder.replaceAll("//", "/");
                String newstring = start + ending;
                builder = new StringBuilder(newstring);
            }
        }
        catch (Exception e) {
            Log.e("ValueUtils","Exception replacing slashes from url", e);
        }


        return builder.toString();
    }

    // if replace item is null, then delete occurance
    private static void replacePlaceholder(StringBuilder sb, String name, String value) {
        int index = sb.indexOf(name);
        if (index >= 0) {
            if (value != null) {
                sb.replace(index, index + name.length() , value);
            }
            else {
                sb.delete(index,index + name.length());
            }
        }
    }

}
