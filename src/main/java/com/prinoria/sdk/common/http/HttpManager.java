package com.prinoria.sdk.common.http;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * The pending queue of HTTP tasks and the one worker thread that runs them in queue order. A task
 * put at the head runs before every task still waiting.
 */
public class HttpManager {

	private static HttpManager instance;

	private final LinkedBlockingDeque<Runnable> pending = new LinkedBlockingDeque<Runnable>();

	private HttpManager() {
		Thread worker = new Thread("HttpManager worker") {
			@Override
			public void run() {
				while (true) {
					try {
						pending.takeFirst().run();
					} catch (InterruptedException e) {
						return;
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
			}
		};
		worker.setDaemon(true);
		worker.start();
	}

	public static synchronized HttpManager getHttpClient() {
		if (instance == null) {
			instance = new HttpManager();
		}
		return instance;
	}

	void addFirst(Runnable task) {
		pending.addFirst(task);
	}

	void addLast(Runnable task) {
		pending.addLast(task);
	}
}
