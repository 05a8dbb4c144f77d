/*
 * Replacement for the market's own server: a small HTTP server on the JDK's
 * com.sun.net.httpserver, listening on 127.0.0.1 only. It answers the POST operations under
 * Jinher.AMP.App.SV.PhoneAssistantSV.svc/ (see MarketOps) from the catalog data file beside it
 * (marketserver/catalog.json) and from what clients sent before, and serves by GET the
 * placeholder icons and screenshots, each catalog app's APK (built with Debian's aapt at start;
 * from an offset on for a Range request),
 * the management page (bac/) and the app preview page (news-bak_dev/index.html).
 */
package marketserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketServer {

	public static final int PORT = 18080;
	static final String SERVICE = "/Jinher.AMP.App.SV.PhoneAssistantSV.svc/";
	private static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";

	private final HttpServer server;
	private final MarketOps ops;
	private final File apkDir;

	private MarketServer(int port) throws IOException {
		ops = new MarketOps(readCatalog());
		apkDir = Files.createTempDirectory("market-apk").toFile();
		apkDir.deleteOnExit();
		for (JSONObject app : ops.apps) {
			File apk = buildApk(app);
			MarketOps.put(app, "TotalBytes", String.valueOf(apk.length()));
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(SERVICE, this::operation);
		server.createContext("/img/", this::image);
		server.createContext("/apk/", this::apk);
		server.createContext("/bac/", exchange -> send(exchange, 200, "text/html; charset=utf-8", ops.managementPage(base(exchange)).getBytes(StandardCharsets.UTF_8)));
		server.createContext("/news-bak_dev/index.html", this::preview);
		server.start();
	}

	/** Starts a server on 127.0.0.1:port; the tests' way in. */
	public static MarketServer start(int port) {
		try {
			return new MarketServer(port);
		} catch (Exception e) {
			throw new IllegalStateException("market server did not start: " + e, e);
		}
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) {
		start(PORT);
		System.out.println("market server: http://127.0.0.1:" + PORT + "/");
	}

	private static JSONObject readCatalog() throws IOException {
		try (InputStream in = MarketServer.class.getResourceAsStream("catalog.json")) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException("catalog.json: " + e.getMessage(), e);
		}
	}

	/** A minimal APK with the app's package name, version code and version name. */
	private File buildApk(JSONObject app) throws IOException {
		String pkg = app.optString("PackageCode");
		File manifest = new File(apkDir, "AndroidManifest.xml");
		File apk = new File(apkDir, pkg + ".apk");
		String xml = "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + pkg
				+ "\" android:versionCode=\"" + app.optInt("Vesion") + "\" android:versionName=\"" + app.optString("VersionName") + "\">"
				+ "<uses-sdk android:minSdkVersion=\"9\" android:targetSdkVersion=\"19\"/>"
				+ "<application android:label=\"" + app.optString("Name") + "\" android:hasCode=\"false\"/></manifest>";
		Files.write(manifest.toPath(), xml.getBytes(StandardCharsets.UTF_8));
		Process p = new ProcessBuilder("aapt", "package", "-M", manifest.getPath(), "-F", apk.getPath(), "-I", FRAMEWORK_RES)
				.redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		try {
			if (p.waitFor() != 0) {
				throw new IOException("aapt failed for " + pkg + ": " + out);
			}
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		manifest.delete();
		apk.deleteOnExit();
		return apk;
	}

	/** The address the client reached this server at, for the absolute URLs in answers. */
	private String base(HttpExchange exchange) {
		String host = exchange.getRequestHeaders().getFirst("Host");
		return "http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort()) + "/";
	}

	private void operation(HttpExchange exchange) throws IOException {
		String op = exchange.getRequestURI().getPath().substring(SERVICE.length());
		if (!"POST".equals(exchange.getRequestMethod()) || !ops.has(op)) {
			send(exchange, 404, "text/plain", ("no such operation: " + op).getBytes(StandardCharsets.UTF_8));
			return;
		}
		String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
		JSONObject answer;
		try {
			JSONObject body = text.isEmpty() ? new JSONObject() : new JSONObject(text);
			answer = ops.answer(op, body, base(exchange));
		} catch (JSONException e) {
			answer = MarketOps.obj("Code", 1, "Message", "无法读取请求: " + e.getMessage());
		}
		send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** GET img/<kind>/<name>.png: a solid placeholder whose colour follows the name. */
	private void image(HttpExchange exchange) throws IOException {
		String[] parts = exchange.getRequestURI().getPath().split("/");
		int[] size = parts.length == 4 ? IMAGE_SIZES.get(parts[2]) : null;
		if (size == null) {
			send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		BufferedImage img = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((parts[3].hashCode() & 0xff) / 255f, 0.55f, 0.85f);
		for (int y = 0; y < size[1]; y++) {
			for (int x = 0; x < size[0]; x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		send(exchange, 200, "image/png", png.toByteArray());
	}

	private static final Map<String, int[]> IMAGE_SIZES = new HashMap<String, int[]>();
	static {
		IMAGE_SIZES.put("icon", new int[] {96, 96});
		IMAGE_SIZES.put("shot", new int[] {240, 400});
		IMAGE_SIZES.put("banner", new int[] {696, 232});
		IMAGE_SIZES.put("subject", new int[] {696, 232});
	}

	/** GET apk/<package>.apk */
	private void apk(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/apk/".length());
		File file = new File(apkDir, name);
		if (name.contains("/") || !name.endsWith(".apk") || !file.isFile()) {
			send(exchange, 404, "text/plain", new byte[0]);
			return;
		}
		byte[] data = Files.readAllBytes(file.toPath());
		// A resumed download asks for the rest from an offset on: "Range: bytes=<offset>-".
		String range = exchange.getRequestHeaders().getFirst("Range");
		if (range != null && range.matches("bytes=\\d+-")) {
			int from = Integer.parseInt(range.substring(6, range.length() - 1));
			if (from >= data.length) {
				exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
				send(exchange, 416, "text/plain", new byte[0]);
				return;
			}
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
			send(exchange, 206, "application/vnd.android.package-archive", Arrays.copyOfRange(data, from, data.length));
			return;
		}
		send(exchange, 200, "application/vnd.android.package-archive", data);
	}

	/** GET news-bak_dev/index.html?appId=<PackageId> */
	private void preview(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String packageId = "";
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith("appId=")) {
				packageId = URLDecoder.decode(pair.substring(6), "UTF-8");
			}
		}
		JSONObject app = ops.findApp("PackageId", packageId);
		byte[] page = ops.previewPage(app, base(exchange)).getBytes(StandardCharsets.UTF_8);
		send(exchange, app != null ? 200 : 404, "text/html; charset=utf-8", page);
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(data);
		}
	}

	static JSONArray array(JSONObject json, String key) {
		JSONArray a = json.optJSONArray(key);
		return a != null ? a : new JSONArray();
	}
}
