/*
 * Loads region configuration from .properties files in the app's assets and holds it in one shared
 * instance. loadConfig scans the asset root for names that match a wildcard and keeps each file
 * that has a "region" key in propertyFiles. It then loads a default file as the current
 * properties. findPropertiesFor later picks one kept file by region or country code, falling back
 * to that default. Every file passes through loadProperties, which decodes three values and
 * records the source name under "filename"; the last wildcard and default name act as a cache key,
 * so a repeated identical loadConfig changes nothing.
 */
package app.barcode3;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;

public class AssetsPropertyReader {
	/**
	 * Created lazily by getInstance; every caller shares the loaded files and the default
	 * properties.
	 */
	private static AssetsPropertyReader instance;
	/**
	 * Region files found by the last loadConfig, in asset-listing order; findPropertiesFor returns
	 * the first match in this order.
	 */
	private final ArrayList propertyFiles;
	private final String logTag = "AssetsPropertyReader";
	/**
	 * Together with locale, remembers the arguments of the last loadConfig so that an identical
	 * call skips the rescan.
	 */
	private String fileWildcard = "";
	private String locale = "";
	private Properties properties = new Properties();

	private AssetsPropertyReader() {
		ArrayList arrayList = new ArrayList();
		this.propertyFiles = arrayList;
		if (this.properties == null) {
			this.properties = new Properties();
		} else {
			this.properties.clear();
		}
	}

	/**
	 * The "region_string" value is treated as the name of a string resource, and that resource's
	 * text is returned if the lookup succeeds. If the lookup throws, the raw "region_string" value
	 * is kept. Only when that key is absent does "region" apply, and "" is returned when both are
	 * absent.
	 */
	private synchronized String getRegionString(Context context, Properties properties2) {
		String regionStr = properties2.getProperty("region_string");
		try {
			regionStr = context.getString(context.getResources().getIdentifier(regionStr, "string", context.getPackageName()));
		} catch (Exception e) {
		}
		if (regionStr == null) {
			regionStr = properties2.getProperty("region");
		}
		if (regionStr == null) {
			return "";
		}
		return regionStr;
	}

	public static synchronized AssetsPropertyReader getInstance() {
		if (instance == null) {
			instance = new AssetsPropertyReader();
		}
		return instance;
	}

	/**
	 * Before any loadConfig the properties are empty, so this returns null; it returns "" only
	 * when the default file failed to load.
	 */
	public synchronized String getApiUrl() {
		return this.properties != null ? this.properties.getProperty("api_url") : "";
	}

	public synchronized Properties getProperties() {
		if (this.properties != null) {
			return this.properties;
		}
		return new Properties();
	}

	public synchronized String getPhonePrefix() {
		return this.properties != null ? this.properties.getProperty("phone_prefix") : "";
	}

	/**
	 * Within each file the region is checked before the country list, and the first file that
	 * matches either wins. Countries are split on "," without trimming, so with "countries=FI, SE"
	 * the entry " SE" never equals "SE". A null or unmatched argument returns the default, which
	 * is null if that file failed to load.
	 */
	public synchronized Properties findPropertiesFor(String regionString) {
		if (regionString == null) {
			return this.properties;
		}
		Iterator it = this.propertyFiles.iterator();
		while (it.hasNext()) {
			Properties propertiesTmp = (Properties) it.next();
			String regionStringTmp = propertiesTmp.getProperty("region");
			if (regionStringTmp != null && regionStringTmp.equals(regionString)) {
				return propertiesTmp;
			}
			String countryStringTmp = propertiesTmp.getProperty("countries");
			if (countryStringTmp != null) {
				for (String countryTmp : countryStringTmp.split(",")) {
					if (countryTmp.equals(regionString)) {
						return propertiesTmp;
					}
				}
				continue;
			} else {
				Log.e(this.logTag, "NO countrystring for property : " + propertiesTmp.getProperty("description"));
			}
		}
		return this.properties;
	}

	/**
	 * Hands out the same list that loadConfig clears and refills, not a copy, and without the lock
	 * the other methods take.
	 */
	public ArrayList getPropertyFiles() {
		return this.propertyFiles;
	}

	/**
	 * fileName is opened as given, with no suffix added. A two-letter region is shown as a country
	 * name in the default locale, with fallbackString as the language. Other regions go through
	 * getRegionString, and an unreadable file gives "".
	 */
	public String getCountryName(Context context, String fileName, String fallbackString) {
		Properties localProperties = loadProperties(context.getAssets(), fileName);
		if (localProperties != null) {
			String region = localProperties.getProperty("region");
			return region != null && region.length() == 2 ? new Locale(fallbackString, region).getDisplayCountry() : getRegionString(context, localProperties);
		}
		return "";
	}

	public synchronized void loadConfig(AssetManager assets, String wildcardFileName, String defaultPropertyFileName) {
		if (!this.locale.equals(defaultPropertyFileName) || !this.fileWildcard.equals(wildcardFileName)) {
			if (this.properties != null) {
				this.properties.clear();
			}
			this.propertyFiles.clear();
			this.locale = defaultPropertyFileName;
			this.fileWildcard = wildcardFileName;
			this.properties = new Properties();
			// Only "**" becomes ".*"; the rest is used as a regular expression, and matches()
			// needs the whole name to fit. For example, "cfg_**.properties" becomes
			// "cfg_.*.properties", which accepts "cfg_fi.properties".
			String filterPattern = wildcardFileName.replaceAll("\\*\\*", ".*");
			new StringBuilder().append("Filename wildcard is : " + filterPattern);
			try {
				// Lists only the asset root. An IOException leaves propertyFiles partly filled,
				// but the default below still loads.
				String[] names = assets.list("");
				for (String fName : names) {
					if (fName.matches(filterPattern)) {
						Properties localProperties = loadProperties(assets, fName);
						if (!(localProperties == null || localProperties.getProperty("region") == null)) {
							this.propertyFiles.add(localProperties);
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Runs even when the scan failed; a missing or unreadable default leaves properties
			// null, which the getters guard against.
			this.properties = loadProperties(assets, defaultPropertyFileName);
		}
	}

	/**
	 * Returns null when either argument is null, the file cannot be opened, or parsing fails.
	 */
	public Properties loadProperties(AssetManager assetManager, String fileName) {
		Properties loadedProperties = null;
		if (fileName != null && assetManager != null) {
			new StringBuilder().append("Open " + fileName + " file");
			try {
				InputStream stream = assetManager.open(fileName);
				if (stream != null) {
					try {
						Properties localProperties = new Properties();
						localProperties.load(stream);
						// shop credentials and API URL are stored ROT13-encoded in the asset files
						String shopId = localProperties.getProperty("shop_id");
						String shopPassword = localProperties.getProperty("shop_password");
						String apiUrl = localProperties.getProperty("api_url");
						// shop_id, shop_password and api_url must all be present. For a missing
						// key, rot13 receives null and throws NullPointerException; the generic
						// catch below logs it, so the whole file loads as null.
						String decodedShopId = rot13(shopId);
						String decodedShopPassword = rot13(shopPassword);
						String decodedApiUrl = rot13(apiUrl);
						localProperties.setProperty("shop_id", decodedShopId);
						localProperties.setProperty("shop_password", decodedShopPassword);
						localProperties.setProperty("api_url", decodedApiUrl);
						localProperties.setProperty("filename", fileName);
						loadedProperties = localProperties;
					} finally {
						// The finally block closes the stream even when loading or decoding
						// throws.
						stream.close();
					}
				}
			} catch (IOException e) {
				Log.e(this.logTag, "IOException when loading file. " + fileName);
			} catch (Exception e) {
				Log.e(this.logTag, "Error loading properties", e);
			}
		}
		return loadedProperties;
	}

	public void logProperties(Properties properties2) {
		if (properties2 == null) {
			return;
		}
		new StringBuilder().append("File version : " + properties2.getProperty("version"));
		new StringBuilder().append("Description : " + properties2.getProperty("description"));
		new StringBuilder().append("API URL : " + properties2.getProperty("api_url"));
		new StringBuilder().append("Shop ID : " + properties2.getProperty("shop_id"));
	}

	/**
	 * Rotates ASCII letters 13 places within their case and passes every other char through, so
	 * applying it twice restores the input: 'a' becomes 'n', 'N' becomes 'A', and '7' stays '7'. A
	 * null input throws.
	 */
	public String rot13(String input) {
		StringBuilder output = new StringBuilder();
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			if ((c >= 'a' && c <= 'm') || (c >= 'A' && c <= 'M')) {
				c = (char) (c + 13);
			} else if ((c >= 'n' && c <= 'z') || (c >= 'N' && c <= 'Z')) {
				c = (char) (c - 13);
			}
			output.append(c);
		}
		return output.toString();
	}

	/**
	 * Adds the suffix, so "dyn" opens "dyn.properties".
	 */
	public Properties loadPropertiesFile(AssetManager assetManager, String dynProperties2) {
		return loadProperties(assetManager, dynProperties2 + ".properties");
	}
}
