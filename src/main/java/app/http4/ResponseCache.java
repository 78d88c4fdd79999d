/*
 * Static helpers that read and clear replies in WebServiceCache, where entries are keyed by
 * command name. getFromCache is the lookup HttpApiTask uses before the network. It answers only
 * for cacheable requests, under the override command, and in cache_rules mode only while the entry
 * is younger than the command's SyncIntervals interval. getFromCacheIfFresh applies the same age
 * rule to a plain key. The consumerget and consumertransaction getters return replies flagged as
 * cached, while serverinfo and shopinfo are converted to BillingInfo and Checkout.
 */
package app.http4;

import android.util.Log;

import app.account.BaseJsonParser;
import app.crypto.Clock;
import app.crypto.SyncIntervals;
import app.model.BillingInfo;
import app.model.Checkout;
import app.model.Response2;
import app.request.ApiRequest;

import app.MilaFen;

public abstract class ResponseCache {

	/**
	 * With no login identity, nothing is cleared.
	 */
	public static void clearCachedTransactions() {
		String loginIdentity = MilaFen.getInstance().getLoginIdentity();
		if (loginIdentity == null || loginIdentity.isEmpty())
			return;
		WebServiceCache.getInstance().clearTransaction(loginIdentity);
	}

	public static synchronized Response2 getCachedConsumerGet() {
		Response2 cached = null;
		try {
			cached = (Response2) WebServiceCache.getInstance().getResponse("consumerget");
			if (cached != null)
				cached.setCached(true);
		} catch (Exception ex) {
			Log.e("ResponseCache", "Exception from getConsumerGet", ex);
		}
		return cached;
	}

	public static synchronized Response2 getCachedConsumerTransaction() {
		Response2 cached = null;
		try {
			cached = (Response2) WebServiceCache.getInstance().getResponse("consumertransaction");
			if (cached != null)
				cached.setCached(true);
		} catch (Exception ex) {
			Log.e("ResponseCache", "Exception from getConsumerTransaction", ex);
		}
		return cached;
	}

	private static Response2 getCachedResponse(String filename) {
		Response2 resMsg = null;
		if (filename != null) {
			try {
				resMsg = (Response2) WebServiceCache.getInstance().getResponse(filename);
			} catch (Exception ex) {
				Log.e("ResponseCache", "Exception ");
				ex.printStackTrace();
			}
		}
		return resMsg;
	}

	/**
	 * Returns the entry's stored timestamp, not an elapsed time, or 0 when the entry is missing or
	 * reading fails.
	 */
	public static long getCacheAge(String fileName) {
		long timestamp = 0;
		try {
			Response2 cached = (Response2) WebServiceCache.getInstance().getResponse(fileName);
			if (cached != null)
				timestamp = cached.getTimestamp();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return timestamp;
	}

	/**
	 * There is no try here, so a cache or conversion exception reaches the caller; the result is
	 * null when nothing is stored.
	 */
	public static synchronized BillingInfo getCachedServerInfo() {
		BillingInfo result = null;

		Response2 cachedResponse = (Response2) WebServiceCache.getInstance().getResponse("serverinfo");
		if (cachedResponse != null) {
			result = (BillingInfo)cachedResponse.getDataAs(BillingInfo.class);
		}

		return result;
	}

	public static synchronized Checkout getCachedShopInfo() {
		Checkout result = null;

		Response2 cachedResponse = (Response2) WebServiceCache.getInstance().getResponse("shopinfo");
		if (cachedResponse != null) {
			result = (Checkout)cachedResponse.getDataAs(Checkout.class);
		}

		return result;
	}

	/**
	 * A null key is never found.
	 */
	private static boolean hasCached(String fileName) {
		boolean found = false;
		if (fileName != null) {
			try {
				WebServiceCache cache = WebServiceCache.getInstance();
				if (cache.hasEntry(fileName))
					found = true;
			} catch (Exception ex) {
				Log.e("ResponseCache", "Exception ", ex);
			}
		}
		return found;
	}

	/**
	 * Returns null when the request is not cacheable, nothing is stored, the entry expired under
	 * cache_rules, or any step throws. Under any mode other than cache_rules, a stored entry is
	 * returned whatever its age. A hit gets the request's session attached.
	 */
	public static Response2 getFromCache(ApiRequest request) {
		Response2 result = null;

		Response2 resMsg = null;
		try {
			if (request.isCacheable()) {
				if (hasCached(request.getOverrideCommand())) {
					resMsg = getCachedResponse(request.getOverrideCommand());
					String cacheMode = request.getCacheMode();

					// with "cache_rules" the cached response is used only while younger than the command's interval
					if (cacheMode.equals("cache_rules")) {
						long cacheTimestamp = resMsg.getTimestamp();
						String command = request.getOverrideCommand();
						long maxAge = SyncIntervals.getInstance().getInterval(command);
						long now = Clock.getInstance().currentTime();
						// An unreliable clock forces now to 0, which the check below treats as
						// expired, so the server is asked instead.
						if (Clock.getInstance().isClockUnreliable()) {
							now = 0L;
						}
						new StringBuilder().append("app current time ").append(BaseJsonParser.formatDate(now));
						new StringBuilder().append(command).append(" @").append(BaseJsonParser.formatDate(cacheTimestamp));
						// An entry is fresh while now < timestamp + interval. Example: with a
						// 300000 interval, an entry stamped T is served at T + 200000 but expires
						// at T + 300000. Since 300000 / 1000 / 60 = 5, the minute message applies,
						// while an interval under 60000 takes the seconds branch.
						if ((now <= 0L) || (now >= cacheTimestamp + maxAge)) {
							new StringBuilder().append("cache file (age ").append(BaseJsonParser.formatDate(now - cacheTimestamp))
							.append(") expired - get msg from http api");
							resMsg = null;
						} else if (maxAge / 1000L / 60L > 0L) {
							new StringBuilder().append("msg less than ").append(maxAge / 1000L / 60L);
							new StringBuilder().append(" min old found from cache - get msg from cache");
						} else {
							new StringBuilder().append("msg less than ").append(maxAge / 1000L);
							new StringBuilder().append(" sec old found from cache - get msg from cache");
						}
					} else if (cacheMode.equals("force_cache")) {
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (resMsg != null) {
			resMsg.setSession(request);
			result = resMsg;
		}
		return result;
	}

	/**
	 * Returns the entry only while it is fresh by the same rule as getFromCache, and null when it
	 * is missing or expired. If something throws after the entry is read but before the age check
	 * finishes, the final fallback returns that entry unchecked.
	 */
	public static Response2 getFromCacheIfFresh(String fileName) {
		Response2 result = null;
		Response2 cached = null;
		try {
			if (hasCached(fileName)) {
				cached = getCachedResponse(fileName);
				long cacheTimestamp = cached.getTimestamp();
				long maxAge = SyncIntervals.getInstance().getInterval(fileName);
				long now = Clock.getInstance().currentTime();
				if (Clock.getInstance().isClockUnreliable()) {
					now = 0L;
				}
				new StringBuilder().append("app current time ").append(BaseJsonParser.formatDate(now));
				new StringBuilder().append(fileName).append(" @").append(BaseJsonParser.formatDate(cacheTimestamp));
				if ((now <= 0L) || (now >= cacheTimestamp + maxAge)) {
					new StringBuilder().append("cache file (age ").append(BaseJsonParser.formatDate(now - cacheTimestamp)).append(") expired - get msg from http api");
					cached = null;
				} else if (maxAge / 1000L / 60L > 0L) {
					new StringBuilder().append("msg less than ").append(maxAge / 1000L / 60L);
					new StringBuilder().append(" min old found from cache - get msg from cache");
					result = cached;
				} else {
					new StringBuilder().append("msg less than ").append(maxAge / 1000L);
					new StringBuilder().append(" sec old found from cache - get msg from cache");
					result = cached;
				}
			}
		} catch (Exception ex) {
			Log.e("ResponseCache", "Exception getting " + fileName + " from cache", ex);
		}

		if (result == null) {
			result = cached;
		}
		return result;
	}
}
