package com.norradex.appmarket.manager;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.norradex.appmarket.broadcast.InstallReceiver;
import com.norradex.appmarket.cfg.AppSetting;
import com.norradex.appmarket.cfg.BasicConfig;
import com.norradex.appmarket.cfg.PersonalPreference;
import com.norradex.appmarket.db.BaseDbAdapter;
import com.norradex.appmarket.entity.AppInfoEntity;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import marketserver.MarketServer;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the download and update tests share: singletons made anew for each test's application,
 * installed packages, catalog apps of the market server replacement, and waiting on the main
 * thread for what the worker threads post.
 */
public final class MarketTestSupport {

	private MarketTestSupport() {
	}

	/** The market server replacement on its port while a test class runs. */
	public static TestRule marketServer() {
		return new ExternalResource() {
			private MarketServer server;

			@Override
			protected void before() {
				server = MarketServer.start(MarketServer.PORT);
			}

			@Override
			protected void after() {
				server.stop();
			}
		};
	}

	/** Drops the singletons that keep an earlier test's context, and the install listeners. */
	public static void reset() {
		BaseDbAdapter db = ReflectionHelpers.getStaticField(BaseDbAdapter.class, "instance");
		if (db != null) {
			ReflectionHelpers.<SQLiteDatabase>getField(db, "db").close();
		}
		for (Class<?> type : new Class<?>[] {BaseDbAdapter.class, ApkManager.class, DownLoadManager.class,
				AppSetting.class, PersonalPreference.class}) {
			ReflectionHelpers.setStaticField(type, "instance", null);
		}
		ReflectionHelpers.<ArrayList<?>>getStaticField(InstallReceiver.class, "mListener").clear();
	}

	/** Runs the main looper, its delayed messages included, until the condition holds (20 s at most). */
	public static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}

	public static void install(String packageName, int versionCode, String versionName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionCode = versionCode;
		info.versionName = versionName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** A catalog app of the market server replacement as its lists give it, with no address yet. */
	public static AppInfoEntity catalogApp(String id, String packageName, int versionCode) {
		AppInfoEntity app = new AppInfoEntity();
		app.setId("a" + id);
		app.setPackageId("p" + id);
		app.setPackageName(packageName);
		app.setName(packageName);
		app.setVersionCode(versionCode);
		app.setTotalBytes("1000");
		app.setDownloadTime(String.valueOf(System.currentTimeMillis()));
		return app;
	}

	/** The address that the server's DownLoadApp gives for the package. */
	public static String apkUrl(String packageName) {
		return BasicConfig.SERVER_URL + "apk/" + packageName + ".apk";
	}

	public static byte[] fetch(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toByteArray();
		}
	}

	public static File apkFile(String packageName) {
		return new File(ApkManager.getInstance().getApkPath(), packageName + ".apk");
	}

	public static byte[] read(File file) throws Exception {
		return Files.readAllBytes(file.toPath());
	}

	/**
	 * A slow network for the APKs: the app's APK requests go through a proxy of the test's own, which
	 * holds each answer of the market server replacement until release(), whole or after its first
	 * half. Closing it gives the app the server directly again.
	 */
	public static final class HeldApks implements AutoCloseable {
		private final HttpServer proxy;
		private final ProxySelector direct = ProxySelector.getDefault();
		private final CountDownLatch gate = new CountDownLatch(1);
		private final AtomicInteger answered = new AtomicInteger();
		private final boolean halfFirst;

		public HeldApks(boolean halfFirst) throws IOException {
			this.halfFirst = halfFirst;
			proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			proxy.createContext("/", this::relay);
			proxy.setExecutor(Executors.newCachedThreadPool());
			proxy.start();
			final Proxy held = new Proxy(Proxy.Type.HTTP, proxy.getAddress());
			ProxySelector.setDefault(new ProxySelector() {
				public List<Proxy> select(URI uri) {
					return List.of(uri.getPath().startsWith("/apk/") ? held : Proxy.NO_PROXY);
				}

				public void connectFailed(URI uri, SocketAddress address, IOException e) {
				}
			});
		}

		private void relay(HttpExchange exchange) throws IOException {
			if (!halfFirst) {
				hold();
			}
			HttpURLConnection conn = (HttpURLConnection) exchange.getRequestURI().toURL().openConnection(Proxy.NO_PROXY);
			String range = exchange.getRequestHeaders().getFirst("Range");
			if (range != null) {
				conn.setRequestProperty("Range", range);
			}
			int code = conn.getResponseCode();
			byte[] body = code < 400 ? conn.getInputStream().readAllBytes() : new byte[0];
			exchange.sendResponseHeaders(code, body.length > 0 ? body.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				int first = halfFirst ? body.length / 2 : body.length;
				out.write(body, 0, first);
				out.flush();
				hold();
				out.write(body, first, body.length - first);
			} catch (IOException e) {
				// the app went away
			}
			answered.incrementAndGet();
		}

		private void hold() {
			try {
				gate.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}

		/** Lets every answer through, held or to come. */
		public void release() {
			gate.countDown();
		}

		/** How many answers have been sent. */
		public int answered() {
			return answered.get();
		}

		@Override
		public void close() {
			release();
			ProxySelector.setDefault(direct);
			proxy.stop(0);
		}
	}

	/** A broken network: every request of the app gets 503 from a proxy of the test's own until closed. */
	public static final class Outage implements AutoCloseable {
		private final HttpServer proxy;
		private final ProxySelector direct = ProxySelector.getDefault();

		public Outage() throws IOException {
			proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			proxy.createContext("/", exchange -> {
				exchange.sendResponseHeaders(503, -1);
				exchange.close();
			});
			proxy.start();
			final Proxy broken = new Proxy(Proxy.Type.HTTP, proxy.getAddress());
			ProxySelector.setDefault(new ProxySelector() {
				public List<Proxy> select(URI uri) {
					return List.of(broken);
				}

				public void connectFailed(URI uri, SocketAddress address, IOException e) {
				}
			});
		}

		@Override
		public void close() {
			ProxySelector.setDefault(direct);
			proxy.stop(0);
		}
	}
}
