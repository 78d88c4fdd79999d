/*
 * Fetches one URL with a GET on a background pool and passes the outcome, as a Response2, to a
 * ResultCallback on the main thread. Success needs an "ok" outcome from NetworkClient, a non-empty
 * body and HTTP 200, and gives status accept with the body as data. Every other path, including an
 * exception, gives status error with empty data and internal code 1.
 */
package app.http4;

import android.os.Handler;
import android.os.Looper;

import app.callback.CancelCheck;
import app.crypto.NetworkClient;
import app.model.Response2;
import app.prefs.ResultCallback;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class UrlRequestTask {
	private final String url;
	private final ResultCallback callback;
	/**
	 * With an unbounded queue the pool grows only to its 2 core threads, and core threads time out
	 * after 1 ms idle, so an idle task keeps no threads.
	 */
	private final Executor worker = new ThreadPoolExecutor(2, 4, 1L, TimeUnit.MILLISECONDS,
			new LinkedBlockingQueue());
	{
		((ThreadPoolExecutor) worker).allowCoreThreadTimeOut(true);
	}
	private boolean cancelled = false;
	private int status = 0;
	private NetworkClient client = new NetworkClient(new CancelCheck() {
		public boolean isCancelled() {
			return UrlRequestTask.this.cancelled;
		}
	});

	public UrlRequestTask(String url, ResultCallback callback)
	{
		this.url = url;
		this.callback = callback;
	}

	/**
	 * Both outcomes reach the same callback; the status field, accept or error, tells them apart.
	 */
	private void deliverSuccess(Response2 data) {
		notifyCallback(data);
	}

	private void deliverError(Response2 data) {
		notifyCallback(data);
	}

	private void doRequest() {
		fetch();
	}

	protected void fetch() {
		this.client.setConnectTimeout(70000);
		Response2 message = new Response2();
		message.setStatus("error");
		message.setData("");
		new StringBuilder().append("calling url : ").append(this.url);
		try {
			List result = this.client.get(this.url);
			if (this.cancelled) {
				this.status = 1;
				message.setInternalErrCode(1);
			}
			String textResult = null;
			if (((String) result.get(0)).equals("ok")) {
				textResult = (String) result.get(1);
			}
			if ((textResult != null) && (!textResult.isEmpty())) {
				if (this.client.getResponseCode() == 200) {
					message.setStatus("accept");
					message.setData(textResult);
					new StringBuilder().append("result: success : ").append(textResult);
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							UrlRequestTask.this.deliverSuccess(message);
						}
					});
					return;
				}
			} else if (this.client.getException() != null) {
				this.status = 1;
				message.setInternalErrCode(1);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
			this.status = 1;
		}

		// A non-200 reply with a body reaches this point with status still 0, so the error code is
		// raised to 1.
		if (this.status == 0) {
			this.status = 1;
		}
		message.setInternalErrCode(this.status);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				UrlRequestTask.this.deliverError(message);
			}
		});
	}

	public void execute()
	{
		worker.execute(new Runnable() {
			public void run() {
				UrlRequestTask.this.doRequest();
			}
		});
	}

	protected void notifyCallback(Response2 result) {
		this.callback.onResponse(result);
	}
}
