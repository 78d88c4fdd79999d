/*
 * Runs one API request per instance off the main thread and hands the reply to an ItemFilter on
 * the main thread: accepts for success, rejects for errors. execute queues the work on the task's
 * own single-thread executor. doInBackground then takes the shared one-permit slot, and
 * processRequest tries ResponseCache before falling back to performHttpApi. performHttpApi posts
 * through sendRequest, then caches the reply, stores the OTP and updates the Clock. onPostExecute
 * or onCancelled unregisters the task, notifies the listener and frees the slot, while a static
 * registry of live tasks lets shutdownAll cancel them and hold off new ones.
 */
package app.http4;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.MilaFen;
import app.callback.CancelCheck;
import app.callback.ItemFilter;
import app.crypto.Clock;
import app.crypto.EndpointConfig;
import app.crypto.NetworkClient;
import errors.RequestFailedException;
import errors.WrongHashException;
import app.model.Response2;
import app.prefs.VirtualConsumerManager;
import app.request.ApiRequest;
import app.status.ResponseStatusParser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import org.json.JSONObject;

public class HttpApiTask {

	/**
	 * Shared by every task; setUserAgent sets it and sendRequest applies it to the client just
	 * before each post.
	 */
	private static String userAgent;
	/**
	 * One fair permit: doInBackground takes it before processing and onPostExecute or onCancelled
	 * returns it, so tasks process one after another in arrival order.
	 */
	private static final Semaphore taskSlots = new Semaphore(1, true);
	private static boolean shuttingDown = false;
	private static boolean paused = false;
	/**
	 * Live tasks, added by register and removed by unregister; every access takes listLock.
	 */
	private static List activeTasks = new ArrayList();
	private static final Semaphore listLock = new Semaphore(1, true);
	/**
	 * Held by shutdownAll for its whole run, so register in a new task's constructor blocks until
	 * that shutdown ends.
	 */
	private static final Semaphore shutdownLock = new Semaphore(1, true);

	/**
	 * 0 means no failure. This class sets 1 for a failed or empty request, 4 for a hash mismatch,
	 * 6 for a cancel before start and 30 for a rejected OTP, and notifyError copies the value into
	 * the reply.
	 */
	private int errorCode = 0;
	private String requestUrl = "";
	/**
	 * Set from the request's command in processRequest and used as the command of fallback error
	 * replies.
	 */
	private String apiName = "";
	private volatile boolean cancelled = false;

	/**
	 * The client reads this task's cancel flag through CancelCheck.
	 */
	private NetworkClient client = new NetworkClient(new CancelCheck() { public boolean isCancelled() { return HttpApiTask.this.isCancelled(); } });
	/**
	 * Each task owns one worker thread; execute shuts it down after the request has run.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();
	private ItemFilter listener;

	/**
	 * Sends the request and turns the raw reply into a Response2. A response string exists only
	 * when sendRequest reported "ok"; otherwise an error reply with code 1 is built and the app is
	 * marked offline. Exceptions thrown while parsing are logged and leave responseMsg as it was,
	 * so the caller may get null or a reply that was never stored.
	 */
	private Response2 performHttpApi(ApiRequest request) {
		String response = null;
		Response2 responseMsg = null;
		List result = null;

		String cmd = request.getCommand();
		new StringBuilder().append("useHttpApi ").append(cmd);
		try {
			logForcedTransactionRequest(request);

			// Paying clears the cached transaction list first, so the next consumertransaction
			// lookup misses the cache and goes to the server.
			if (cmd.equals("consumerpayment"))
				ResponseCache.clearCachedTransactions();

			// -1 means no validator stamp; otherwise the stamping broadcast goes out before the
			// request is sent.
			long dbKeyId = request.getValidatorStampId();
			if (dbKeyId != -1) {
				sendStampingBroadcast(dbKeyId);
			}
			result = sendRequest(request);
			// Element 0 is the outcome, "ok", "fail" or "cancel"; element 1 holds the body only
			// for "ok".
			String resultCodeStr = (String) result.get(0);

			if (resultCodeStr.equals("ok"))
				response = (String) result.get(1);
		} catch (Exception ex) {
			Log.e("HttpApiAsync", "[" + cmd + "] failed " + ex.getMessage());
		}

		if (response != null) {
			try {
				new StringBuilder().append("response ").append(response);
				responseMsg = request.createResponse(response);
				if (responseMsg != null) {
					responseMsg.toString();
					String oneTimePass = responseMsg.getOtp();
					// An error reply with no OTP and a parsed status of 30 counts as a wrong OTP.
					// The session is flagged, and the throw jumps to the general catch below,
					// which skips OTP storage, caching and the clock update; code 30 is kept for
					// notifyError.
					if (oneTimePass.isEmpty() && responseMsg.isError()) {
						if (ResponseStatusParser.parse(responseMsg).getCode() == 30) {
							this.errorCode = 30;
							MilaFen.getInstance().getConsumerSession().setWrongOtp(true);
							throw new Exception("wrong otp");
						}
					}
					// A reply without an OTP (serverinfo, shopinfo) keeps the stored one.
					if (!oneTimePass.isEmpty()) MilaFen.getInstance().getConsumerSession().setPasswordValue(oneTimePass);
					// Any reply that gets past the OTP check clears the wrong-OTP flag.
					MilaFen.getInstance().getConsumerSession().setWrongOtp(false);

					// This is always "ok" here, since a response string is only set for that
					// outcome.
					responseMsg.setInternalResponseStatus((String) result.get(0));
					// The reply is stored under the override command, the same key
					// ResponseCache.getFromCache looks up for this request later.
					cmd = request.getOverrideCommand();
					updateLoginUser(response, responseMsg, request);

					WebServiceCache.getInstance().putResponse(cmd, responseMsg);
					// ResponseCache freshness checks read this Clock.
					Clock.getInstance().updateFromJson(responseMsg.getJson());
				} else {
					Log.e("HttpApiAsync", "[" + cmd + "] bad response or cancelled. responseString is: \n" + response);
					// createResponse gave null, so null is returned and processRequest turns it
					// into error code 1.
					this.errorCode = 1;
				}
			} catch (WrongHashException ex) {
				Log.e("HttpApiAsync", "WrongHashException in HTTP", ex);
				this.errorCode = 4;
			} catch (Exception ex) {
				Log.e("HttpApiAsync", "Exception in HTTP", ex);
			}
		} else {
			try {
				this.errorCode = 1;
				// Built with code 1 and the request's session so the listener still gets a reply
				// tied to this request.
				responseMsg = new Response2(request.getCommand(), this.errorCode, "");
				responseMsg.setSession(request);
				// Any non-ok outcome, including a cancel, marks the app offline.
				OnlineMonitor.getInstance().setStatus("offline_mode");
				if (result != null)
					responseMsg.setInternalResponseStatus((String) result.get(0));
				Log.e("HttpApiAsync", "[" + cmd + "] null response or cancelled.");
			}
			catch (Exception ex) {
				Log.e("HttpApiAsync", "Exception in message error handling", ex);
			}
		}
		return responseMsg;
	}

	/**
	 * Adds a task to activeTasks unless a shutdown is running; in that case the task is cancelled
	 * at once and never listed. It takes shutdownLock before listLock, the same order shutdownAll
	 * uses, and the flags ensure only locks actually taken are released if a wait is interrupted.
	 */
	private static void register(HttpApiTask task) {
		if (shuttingDown) {
			task.cancel();
			return;
		}
		// registration waits while shutdownAll holds the shutdown lock
		boolean acquired_shutdownLock = false;
		boolean acquired_listLock = false;
		try {
			shutdownLock.acquire();
			acquired_shutdownLock = true;
			listLock.acquire();
			acquired_listLock = true;
			activeTasks.add(task);
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
		if (acquired_shutdownLock) {
			shutdownLock.release();
		}
		if (acquired_listLock)
			listLock.release();
	}

	private void sendStampingBroadcast(long dbKeyId) {
		Intent i = new Intent("net.valdeza.turunjoukkoliikenne.validator.activities.StampingActivity");
		i.putExtra("dbKeyId", dbKeyId);
		MilaFen.getInstance().getContext().sendBroadcast(i);
	}

	/**
	 * Cancels every live task on a new thread and waits for them to unregister. shutdownLock is
	 * held throughout and shuttingDown is true meanwhile, so a new task is either cancelled in
	 * register or blocks there. Tasks still listed when the wait ends are dropped, and the flag is
	 * reset before the lock is released. The callback's isCancelled is then called on the main
	 * thread, even after an interrupt, and its result is ignored.
	 */
	public static void shutdownAll(final CancelCheck callback) {
		new Thread(new Runnable() {
			public void run() {
				try {
					try {
						HttpApiTask.shutdownLock.acquire();
						HttpApiTask.shuttingDown = true;
						HttpApiTask.listLock.acquire();
						for (int i = 0; i < HttpApiTask.activeTasks.size(); i++) {
							((HttpApiTask)HttpApiTask.activeTasks.get(i)).cancel();
						}
						HttpApiTask.listLock.release();
						long current_time = Clock.getInstance().currentTime();
						HttpApiTask tmp = new HttpApiTask();
						tmp.executor.shutdownNow();
						long elapsed = 0L;
						// wait for the cancelled tasks to unregister, giving up after about 10 seconds
						while (true) {
							HttpApiTask.listLock.acquire();
							// elapsed grows by 2000 per pass, so the timeout test first passes at
							// 12000, after six sleeps; an empty list ends the wait sooner.
							if ((HttpApiTask.activeTasks.isEmpty()) || (elapsed > 10000L)) {
								HttpApiTask.activeTasks.clear();
								HttpApiTask.listLock.release();
								HttpApiTask.shuttingDown = false;
								HttpApiTask.shutdownLock.release();
								break;
							}
							HttpApiTask.listLock.release();
							// Logs at most once per second of Clock time; with the 2-second sleep
							// that is about once per pass after the first.
							if (Clock.getInstance().currentTime() > current_time + 1000L) {
								Log.e("HttpApiAsync", "waiting for async task list (size " + HttpApiTask.activeTasks.size() + ") emptied by the OS...");
								current_time = Clock.getInstance().currentTime();
							}
							Thread.sleep(2000L);
							elapsed += 2000L;
						}
					}
					catch (InterruptedException ex) {
						Log.e("HttpApiAsync", "Exception interrupted", ex);
					}
				}
				finally
				{
					if (callback != null)
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							public void run() {
								callback.isCancelled();
							}
						});
				}
			}
		}).start();
	}

 	/**
 	 * Also polled by the client through the CancelCheck given to it, and logs on each call that
 	 * finds the flag set.
 	 */
 	private boolean isCancelled() {
		if (this.cancelled) {
			Log.e("HttpApiAsync", "task cancelled.. exit.");
			return true;
		}
		return false;
	}

	private void deliverResult(Response2 result) {
		onPostExecute(result);
	}

	private void runRequest(ApiRequest request) {
		doInBackground(request);
	}

	private HttpApiTask() {
	}

	private void logForcedTransactionRequest(ApiRequest request) {
		if (request.getCommand().equals("consumertransaction")) {
			if (request.getCacheMode().equals("force_skip_cache"))
				MilaFen.getInstance().getRemoteLogger().log("request_transactions", "forced request");
		}
	}

	private void notifyListener(Response2 result) {
		if (this.listener != null)
			this.listener.accepts(result);
	}

	/**
	 * Builds a fallback reply if none was given, then marks it as an error. A nonzero errorCode
	 * wins and becomes the internal code; with code 0, a reply whose internal response status is
	 * not "ok" gets internal code 1. Example: a wrong OTP leaves code 30, so the listener's
	 * rejects gets internal code 30.
	 */
	private void notifyError(Response2 errMsg) {
		try {
			if (errMsg == null) {
				errMsg = new Response2(this.apiName, this.errorCode, "");
			}
			if (this.errorCode != 0) {
				new StringBuilder().append("status is error ").append(this.errorCode);
				errMsg.setStatus("error");
				errMsg.setInternalErrCode(this.errorCode);
			} else if (!errMsg.getInternalResponseStatus().equals("ok")) {
				errMsg.setInternalErrCode(1);
				errMsg.setStatus("error");
			}
			
			if (this.listener != null)
				this.listener.rejects(errMsg);
		} catch (Exception ex) {
			Log.e("HttpApiAsync", "Exception in performOnError ", ex);
		}
	}

	/**
	 * Removing a task that was never listed leaves the list unchanged.
	 */
	private static void unregister(HttpApiTask task) {
		try {
			listLock.acquire();
			activeTasks.remove(task);
			listLock.release();
		} catch (InterruptedException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Posts the body and returns the outcome list: ["cancel"] when cancelled before sending, the
	 * client's list on success, and ["fail"] on any failure. The throws inside land in this
	 * method's own catch, so the caller gets code 1, offline status and ["fail"] rather than an
	 * exception.
	 */
	private List sendRequest(ApiRequest request) {
		List result = null;
		try {
			if (isCancelled()) {
				Log.e("HttpApiAsync", " sendRequest cancelled " + this.cancelled);
				result = new ArrayList();
				result.add("cancel");
				return result;
			}
			if (!MilaFen.getInstance().hasNetworkAccess())
				this.client.setMaxRetries(0);
			this.client.setUserAgent(userAgent);

			String cmd = request.getCommand();

			// Timeout and HTTP caching are chosen per command from EndpointConfig.
			int timeout = EndpointConfig.getInstance().getTimeout(cmd);
			this.client.setConnectTimeout(timeout);

			boolean useCache = EndpointConfig.getInstance().usesHttpCache(cmd);
			this.client.setUseCache(useCache);

			String postData = request.buildBody();

			result = this.client.postJson(this.requestUrl, postData);
			if (result == null) {
				this.errorCode = 1;
				if (this.client.getException() != null) {
					OnlineMonitor.getInstance().setStatus("offline_mode");
					throw this.client.getException();
				}
				OnlineMonitor.getInstance().setStatus("offline_mode");
				throw new RequestFailedException(this.client.getResponseCode() + " " + this.client.getErrorMessage());
			}
			// Only a non-null result from postJson marks the app online.
			OnlineMonitor.getInstance().setStatus("online_mode");
		} catch (Exception ex) {
			this.errorCode = 1;
			OnlineMonitor.getInstance().setStatus("offline_mode");
		}
		if (result == null) {
			result = new ArrayList();
			result.add("fail");
		}
		return result;
	}

	/**
	 * Registers at construction, so a task made during shutdownAll is either cancelled at once or
	 * waits here until the shutdown finishes.
	 */
	public HttpApiTask(String url, ItemFilter listener) {
		this.requestUrl = url;
		this.listener = listener;
		register(this);
	}

	public static void setUserAgent(String agent) {
		userAgent = agent;
	}

	/**
	 * Runs only after an accepted or pending reply to register/consumerset or login/consumerget.
	 * The email from the request body becomes the login user. It also becomes the consumer
	 * field, or the session id when a virtual consumer is in use. If the body is unreadable, email
	 * stays empty and nothing is stored.
	 */
	private synchronized void updateLoginUser(String response, Response2 responseMsg, ApiRequest request) {
		if ((response != null) && (responseMsg != null) && (request != null)) {
			// Error replies leave the stored users unchanged.
			if ((responseMsg.isAccepted()) || (responseMsg.isPending())) {
				String email = "";
				if ((request.getSession().equals("register")) &&
						(request.getCommand().equals("consumerset"))) {
					String postData = request.buildBody();
					try {
						JSONObject json = new JSONObject(postData);
						email = json.getString("consumer_str_email");
					} catch (Exception ex) {
						ex.getMessage();
					}

					new StringBuilder().append("Add new user : ").append(email);

					if (!email.isEmpty()) {
						MilaFen.getInstance().getConsumerSession().setLoginUser(email);
						if (!VirtualConsumerManager.getInstance().isVirtualConsumerInUse()) {
							MilaFen.getInstance().setRegisteredUser(email);
						} else {
							MilaFen.getInstance().setVirtualUser(email);
						}
					}

				}

				if ((request.getSession().equals("login")) && (request.getCommand().equals("consumerget"))) {
					String postData = request.buildBody();
					try {
						JSONObject json = new JSONObject(postData);
						email = json.getString("login_identity");
					} catch (Exception ex) {
						ex.getMessage();
					}
					new StringBuilder().append("User login: ").append(email);

					if (!email.isEmpty()) {
						MilaFen.getInstance().getConsumerSession().setLoginUser(email);
						if (!VirtualConsumerManager.getInstance().isVirtualConsumerInUse()) {
							MilaFen.getInstance().setRegisteredUser(email);
						} else {
							MilaFen.getInstance().setVirtualUser(email);
						}
					}

				}

			}

		}
	}

	/**
	 * shutdownAll calls this from its own thread; the flag is volatile so the worker thread sees
	 * the change.
	 */
	public void cancel() {
		this.cancelled = true;
		this.client.cancel();
	}

	/**
	 * Runs on the task's executor thread and waits for the shared slot before processing. A task
	 * cancelled before its turn goes to onCancelled on this thread with code 6 instead. A null
	 * reply becomes an error reply with code 1, and the result is posted to the main thread for
	 * onPostExecute.
	 */
	protected void doInBackground(ApiRequest request) {
		Response2 result = null;
		try {
			taskSlots.acquire();
			if (isCancelled()) {
				result = new Response2();
				result.setInternalErrCode(6);
				this.errorCode = 6;
				onCancelled(result);
				return;
			}
			result = processRequest(request);
			if (result == null) {
				Log.e("HttpApiAsync", "doInBackground - message null");
				result = new Response2();
				result.setInternalErrCode(1);
				this.errorCode = 1;
			}
		}
		catch (InterruptedException localInterruptedException) {
		}
		final Response2 finalResult = result;

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				deliverResult(finalResult);
			}
		});
	}

	/**
	 * After the request runs the executor is shut down, so an execute call made after that is
	 * rejected by the executor.
	 */
	public void execute(final ApiRequest request) {
		this.executor.execute(new Runnable() {
			public void run() {
				HttpApiTask.this.runRequest(request);
				HttpApiTask.this.executor.shutdown();
			}
		});
	}

	/**
	 * Runs on the worker thread, not the main thread, and frees the slot only after the listener
	 * has been told.
	 */
	protected void onCancelled(Response2 result) {
		unregister(this);
		notifyError(result);
		this.listener = null;
		taskSlots.release();
	}

	/**
	 * Runs on the main thread. A missing reply or status becomes an error reply with code 1, the
	 * listener is cleared after one notification, and the slot is released last so the next task
	 * can proceed.
	 */
	protected void onPostExecute(Response2 result) {
		unregister(this);
		if ((result == null) || (result.getStatus() == null)) {
			Log.e("HttpApiAsync", "onPostExecute - result null!");
			result = new Response2(this.apiName, 1, "");
			result.setStatus("error");
		}

		if (result.isError())
			notifyError(result);
		else {
			notifyListener(result);
		}
		this.listener = null;

		taskSlots.release();
	}

	/**
	 * A cache hit is returned without any network call and with errorCode left at 0. On a miss, a
	 * null reply or code 1 from performHttpApi both end with errorCode 1.
	 */
	Response2 processRequest(ApiRequest request) {
		if (request != null) {
			this.apiName = request.getCommand();
		}

		Response2 responseMsg = ResponseCache.getFromCache(request);

		if (responseMsg == null) {
			responseMsg = performHttpApi(request);
			if ((this.errorCode == 1) || (responseMsg == null)) {
				this.errorCode = 1;
			}
		}
		return responseMsg;
	}
}
