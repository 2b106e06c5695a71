package com.evlafen.movie.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the app's backend, for runs and tests: a small HTTP server on 127.0.0.1 (JDK
 * com.sun.net.httpserver + org.json). The app's URLs name fixed hosts (203.0.113.10:8080,
 * 203.0.113.1:8080 and the image hosts); runs and tests set http.proxyHost/http.proxyPort to this
 * server, as a device's proxy setting would, and it answers by path whatever host the request names:
 * ".../MovieApi/area/name.action" goes to the endpoint "area/name" of {@link Store} (GET query, POST
 * form or multipart parameters; the envelope {"response","message","errorCode","data"}), and any path
 * under /static/ answers an uploaded picture or a small PNG of one colour derived from the name.
 * Data lives in memory, seeded from seed.json beside this class.
 */
public class MovieServer {

	private final HttpServer http;
	final Store store;
	/** When the last request came in or was answered (tests wait for the app's requests to end). */
	public volatile long lastRequest = System.currentTimeMillis();

	private MovieServer() throws Exception {
		store = new Store();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts a server with fresh seed data on a free port of 127.0.0.1. */
	public static MovieServer start() {
		try {
			return new MovieServer();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts a server and points this JVM's HTTP proxy setting at it, so the app's fixed URLs reach it. */
	public static MovieServer startAsProxy() {
		MovieServer server = start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		return server;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) {
		System.out.println("MovieServer listening on 127.0.0.1:" + start().getPort());
	}

	private void handle(HttpExchange ex) throws IOException {
		lastRequest = System.currentTimeMillis();
		try {
			answer(ex);
		} finally {
			lastRequest = System.currentTimeMillis();
		}
	}

	private void answer(HttpExchange ex) throws IOException {
		// 代理请求的请求行是完整URL, getPath() 只取路径
		String path = ex.getRequestURI().getPath();
		int status = 200;
		String type;
		byte[] body;
		int s = path.indexOf("/static/");
		if (s >= 0) {
			String name = path.substring(s + 8);
			body = store.uploads.get(name);
			type = body == null ? "image/png" : URLConnection.guessContentTypeFromName(name);
			if (body == null) {
				body = png(name);
			}
		} else {
			String[] seg = path.replaceAll("\\.action$", "").split("/");
			String key = seg.length < 2 ? "" : seg[seg.length - 2] + "/" + seg[seg.length - 1];
			if (!store.api.containsKey(key)) {
				status = 404;
			}
			body = store.call(key, new Params(ex)).toString().getBytes(UTF_8);
			type = "application/json;charset=UTF-8";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** A solid-colour PNG whose colour comes from the file name. */
	static byte[] png(String name) throws IOException {
		BufferedImage img = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.8f);
		for (int y = 0; y < img.getHeight(); y++) {
			for (int x = 0; x < img.getWidth(); x++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** One request's parameters: query, url-encoded form or multipart (the file part kept apart). */
	static class Params {
		final Map<String, String> map = new HashMap<String, String>();
		String fileName;
		byte[] file;
		// 成功时的 message / errorCode, 由接口填写
		String msg = "";
		String code = "00001";

		Params(HttpExchange ex) throws IOException {
			form(ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			if (type.startsWith("multipart/")) {
				multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
			} else {
				form(new String(body, ISO_8859_1));
			}
		}

		private void form(String s) {
			if (s == null || s.isEmpty()) {
				return;
			}
			for (String kv : s.split("&")) {
				int e = kv.indexOf('=');
				if (e > 0) {
					map.put(URLDecoder.decode(kv.substring(0, e), UTF_8), URLDecoder.decode(kv.substring(e + 1), UTF_8));
				}
			}
		}

		private void multipart(byte[] body, String boundary) {
			// ISO-8859-1 keeps one char per byte, so the parts cut back to their bytes unchanged
			Pattern nameP = Pattern.compile("(?<![a-z])name=\"([^\"]*)\""), fileP = Pattern.compile("filename=\"([^\"]*)\"");
			for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
				int h = part.indexOf("\r\n\r\n");
				Matcher n = nameP.matcher(h < 0 ? "" : part.substring(0, h));
				if (!n.find()) {
					continue;
				}
				String value = part.substring(h + 4);
				byte[] bytes = (value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value).getBytes(ISO_8859_1);
				Matcher f = fileP.matcher(part.substring(0, h));
				if (f.find()) {
					fileName = f.group(1);
					file = bytes;
				} else {
					map.put(n.group(1), new String(bytes, UTF_8));
				}
			}
		}

		/** A required parameter. */
		String s(String key) {
			String v = map.get(key);
			if (v == null || v.trim().isEmpty()) {
				throw new Store.Fail("00000", "缺少参数" + key);
			}
			return v.trim();
		}

		String s(String key, String def) {
			String v = map.get(key);
			return v == null || v.trim().isEmpty() ? def : v.trim();
		}

		long l(String key) {
			return (long) d(key);
		}

		long l(String key, long def) {
			return (long) d(key, def);
		}

		int i(String key) {
			return (int) d(key);
		}

		int i(String key, int def) {
			return (int) d(key, def);
		}

		double d(String key, double def) {
			return s(key, null) == null ? def : d(key);
		}

		double d(String key) {
			try {
				return Double.parseDouble(s(key));
			} catch (NumberFormatException e) {
				throw new Store.Fail("00000", "参数" + key + "错误");
			}
		}
	}
}
