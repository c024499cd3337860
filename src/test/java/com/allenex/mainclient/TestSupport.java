package com.allenex.mainclient;

import java.io.IOException;
import java.net.BindException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import android.app.Service;
import android.content.Intent;

import com.allenex.stubserver.Server;
import com.allenex.stubserver.State;

/** Shared test helper: the stand-in backend server (stubs/server) and waiting on the main looper. */
public final class TestSupport {
	private TestSupport() {
	}

	/** Starts the server on 127.0.0.1:80 (or -Dstubserver.port) once per JVM. */
	public static synchronized void startServer() {
		if (Server.isRunning()) {
			return;
		}
		try {
			Server.start(Server.port());
		} catch (BindException e) {
			throw new AssertionError("127.0.0.1:" + Server.port() + " is taken, most likely by another copy of the stub server"
					+ " (another test JVM, a running start command, or a second Robolectric sandbox): stop it first", e);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The server's live state, to assert what was stored or to change data before a test. */
	public static State server() {
		return Server.state();
	}

	/** The app's requests of the running test, kept with their response handlers (see keepAnswers). */
	private static final java.util.List<Runnable> requests = new java.util.ArrayList<>();
	private static final java.util.concurrent.ThreadPoolExecutor keepingPool = new java.util.concurrent.ThreadPoolExecutor(10,
			10, 0L, java.util.concurrent.TimeUnit.MILLISECONDS, new java.util.concurrent.LinkedBlockingQueue<Runnable>()) {
		@Override
		public java.util.concurrent.Future<?> submit(Runnable task) {
			synchronized (requests) {
				requests.add(task);
			}
			return super.submit(task);
		}
	};

	/**
	 * async-http 1.4.4 holds a response handler only weakly until its answer reaches the main
	 * looper, so a garbage collection in between drops the answer unseen. The app's client gets a
	 * pool like its own (ten threads) that also keeps the running test's requests and so their handlers.
	 */
	public static void keepAnswers() {
		synchronized (requests) {
			requests.clear();
		}
		com.allenex.mainclient.network.NetWork.getInstance().httpClient.setThreadPool(keepingPool);
	}

	/** Lets the app's requests still in flight answer on the main looper, so none lands in the next test. */
	public static void settleRequests() {
		waitUntil(() -> keepingPool.getActiveCount() == 0 && keepingPool.getQueue().isEmpty(), 10000);
		ShadowLooper.idleMainLooper();
	}

	/** Drops every change made to the server's state and reloads the seed. */
	public static void resetServer() {
		try {
			Server.reset();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Idles the main looper until cond holds; fails after timeoutMs. Counts its sleeps, since
	 * Robolectric's clock stands still while the looper is paused.
	 */
	public static void waitUntil(BooleanSupplier cond, long timeoutMs) {
		for (long waited = 0;; waited += 20) {
			ShadowLooper.idleMainLooper();
			if (cond.getAsBoolean()) {
				return;
			}
			if (waited > timeoutMs) {
				throw new AssertionError("condition not met within " + timeoutMs + " ms");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private static final java.util.List<ServiceController<?>> services = new java.util.ArrayList<>();

	/** The host's part: creates and starts each service the app asked to start. */
	@SuppressWarnings("unchecked")
	public static void startServices() {
		ShadowApplication shadow = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication());
		for (Intent intent; (intent = shadow.getNextStartedService()) != null;) {
			try {
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
				services.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1));
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Destroys the services started for the last test. */
	public static void stopServices() {
		for (ServiceController<?> c : services) {
			c.destroy();
		}
		services.clear();
	}

	/** Logs in through the login screen as a user does, and waits until it closes. */
	public static void logIn(String name, String password) {
		com.allenex.mainclient.activity.LoginActivity login = Robolectric
				.buildActivity(com.allenex.mainclient.activity.LoginActivity.class).setup().get();
		((android.widget.EditText) login.findViewById(com.allenex.mainclient.phone.R.id.username)).setText(name);
		((android.widget.EditText) login.findViewById(com.allenex.mainclient.phone.R.id.password)).setText(password);
		login.findViewById(com.allenex.mainclient.phone.R.id.btn_login).performClick();
		waitUntil(login::isFinishing, 10000);
	}
}
