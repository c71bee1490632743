/*
 * Stand-in for the market server (tv.appstore.example): a small JDK HTTP server on 127.0.0.1 whose
 * every reply is computed from the catalogue (stubs/catalogue.xml) and the request. It answers the
 * actions the app's RSS*Handler classes parse, serves generated icons and pictures (solid-colour
 * PNGs) and generated APK files (a text header the installer stand-in reads, padded to the
 * catalogue's size), with Content-Length, Range (206) and MD5s that match the served bytes, at the
 * speed -Dmarket.kbps gives (at once without it).
 * Scores and download counts are kept in memory.
 */
package com.selnolix.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MarketServer {
	/** First line of every generated APK; {@link #readApk} checks it. */
	public static final String APK_MAGIC = "SELNOLIX-TEST-APK";

	private static MarketServer instance;

	static class App {
		String id, pkg, name, version, author, date, desc, keys, apk, upgrade;
		int code, size, grade, downloads, shots;
		List<String> related;
		final List<Integer> votes = new ArrayList<>();
	}

	static class Entry {
		int page, pos, type, order;
		String name, link, desc;
	}

	/** A sort, a ranking, a special or the hot keywords: a named, ordered list of ids. */
	static class Group {
		String id, cat, name, by, date, desc;
		List<String> items;
	}

	/** An error reply: HTTP status and the portal code the passport stand-in returns. */
	static class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status, code;

		Fail(int status, int code, String msg) {
			super(msg);
			this.status = status;
			this.code = code;
		}
	}

	private final HttpServer http;
	private final String addr;
	private final Map<String, App> apps = new LinkedHashMap<>();
	private final List<Entry> entries = new ArrayList<>();
	private final Map<String, Group> sorts = new LinkedHashMap<>(), rankings = new LinkedHashMap<>(),
			specials = new LinkedHashMap<>();
	private final Group hot = new Group();
	private final Map<String, byte[]> pics = new ConcurrentHashMap<>(), apks = new ConcurrentHashMap<>();
	private final Set<Integer> colours = new HashSet<>();

	/** Starts the server once per JVM (later calls return the running one). */
	public static synchronized MarketServer start() {
		if (instance == null) {
			try {
				instance = new MarketServer(Integer.getInteger("market.port", 80),
						new File(System.getProperty("market.catalogue", "stubs/catalogue.xml")));
			} catch (Exception e) {
				throw new IllegalStateException("market server stand-in did not start: " + e, e);
			}
		}
		return instance;
	}

	public synchronized void stop() {
		http.stop(0);
		synchronized (MarketServer.class) {
			if (instance == this) instance = null;
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** Serves a newer (or other) version of an app from now on; replies and the APK follow. */
	public void setVersion(String pkg, int versionCode, String versionName) {
		setVersion(pkg, versionCode, versionName, null);
	}

	/** As above, also changing the upgrade type sent with upgrade info (2 or 3 = forced). */
	public synchronized void setVersion(String pkg, int versionCode, String versionName, String upgradeType) {
		App a = apps.values().stream().filter(x -> x.pkg.equals(pkg)).findFirst()
				.orElseThrow(() -> new IllegalArgumentException("no app " + pkg + " in the catalogue"));
		a.code = versionCode;
		a.version = versionName;
		if (upgradeType != null) a.upgrade = upgradeType;
	}

	/** Reads a generated APK's header: {package, versionCode, versionName, label}, or null. */
	public static String[] readApk(File f) throws IOException {
		byte[] b = new byte[4096];
		int n;
		try (InputStream in = new FileInputStream(f)) {
			n = in.readNBytes(b, 0, b.length);
		}
		String s = new String(b, 0, n, StandardCharsets.UTF_8);
		int end = s.indexOf("\n\n");
		if (!s.startsWith(APK_MAGIC + "\n") || end < 0) return null;
		Map<String, String> m = new HashMap<>();
		for (String line : s.substring(0, end).split("\n")) {
			int eq = line.indexOf('=');
			if (eq > 0) m.put(line.substring(0, eq), line.substring(eq + 1));
		}
		return new String[] { m.get("package"), m.get("versionCode"), m.get("versionName"), m.get("label") };
	}

	private MarketServer(int port, File catalogue) throws Exception {
		load(catalogue);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "market-server");
			t.setDaemon(true);
			return t;
		}));
		http.createContext("/", this::handle);
		http.start();
		int p = port();
		addr = "http://tv.appstore.example" + (p == 80 ? "" : ":" + p) + "/";
	}

	// ---------------------------------------------------------------- catalogue

	private void load(File file) throws Exception {
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
		for (Element e : children(root, "app")) {
			App a = new App();
			a.id = e.getAttribute("id");
			a.pkg = e.getAttribute("package");
			a.name = e.getAttribute("name");
			a.version = e.getAttribute("version");
			a.code = Integer.parseInt(e.getAttribute("code"));
			a.size = Integer.parseInt(e.getAttribute("kb")) * 1024;
			a.grade = num(e.getAttribute("grade"), 0);
			a.downloads = num(e.getAttribute("downloads"), 0);
			a.shots = num(e.getAttribute("shots"), 0);
			a.author = e.getAttribute("author");
			a.date = e.getAttribute("date");
			a.keys = e.getAttribute("keys");
			a.apk = e.getAttribute("apk");
			a.upgrade = e.hasAttribute("upgrade") ? e.getAttribute("upgrade") : "1";
			a.related = ids(e.getAttribute("related"));
			a.desc = e.getTextContent().trim();
			apps.put(a.id, a);
			png("icons/" + a.id + ".png", a.name, 96, 96);
			for (int i = 1; i <= a.shots; i++) png("shots/" + a.id + "_" + i + ".png", a.name + i, 320, 180);
		}
		for (Element e : children(root, "sort")) {
			Group g = group(e, e.getTextContent());
			sorts.put(g.id, g);
			png("sorticons/" + g.id + ".png", g.name, 128, 128);
		}
		for (Element e : children(root, "ranking")) rankings.put(e.getAttribute("type"), group(e, e.getTextContent()));
		for (Element e : children(root, "special")) {
			Group g = group(e, e.getAttribute("apps"));
			g.desc = e.getTextContent().trim();
			specials.put(g.id, g);
			png("specials/" + g.id + ".png", g.name, 320, 180);
		}
		for (Element e : children(root, "hotkeys")) {
			hot.by = e.getAttribute("related");
			hot.items = ids(e.getTextContent());
		}
		for (Element e : children(root, "entry")) {
			Entry n = new Entry();
			n.page = Integer.parseInt(e.getAttribute("page"));
			n.pos = Integer.parseInt(e.getAttribute("pos"));
			n.type = Integer.parseInt(e.getAttribute("type"));
			n.order = num(e.getAttribute("order"), 1);
			n.link = e.getAttribute("link");
			n.name = e.getAttribute("name");
			n.desc = e.getTextContent().trim();
			App a = apps.get(n.link);
			if (n.type <= 1 && a == null) throw new IllegalArgumentException("entry links unknown app " + n.link);
			if (n.name.isEmpty() && a != null) n.name = a.name;
			entries.add(n);
			png(entryPic(n), n.name + n.page + n.pos + n.order, 320, 180);
		}
		for (Group g : sorts.values()) g.items.forEach(this::app);
		for (Group g : specials.values()) g.items.forEach(this::app);
		ids(hot.by).forEach(this::app);
	}

	private Group group(Element e, String items) {
		Group g = new Group();
		g.id = e.hasAttribute("id") ? e.getAttribute("id") : e.getAttribute("type");
		g.cat = e.getAttribute("category");
		g.name = e.getAttribute("name");
		g.by = e.getAttribute("by");
		g.date = e.getAttribute("date");
		g.items = ids(items);
		return g;
	}

	private static List<Element> children(Element root, String tag) {
		List<Element> l = new ArrayList<>();
		NodeList nl = root.getElementsByTagName(tag);
		for (int i = 0; i < nl.getLength(); i++) l.add((Element) nl.item(i));
		return l;
	}

	private static List<String> ids(String s) {
		return Arrays.stream(s.split(",")).map(String::trim).filter(x -> !x.isEmpty()).collect(Collectors.toList());
	}

	private static int num(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return dflt;
		}
	}

	private static String entryPic(Entry n) {
		return "posters/" + n.page + "_" + n.pos + "_" + n.order + ".png";
	}

	/** A solid-colour PNG whose colour comes from a hash of the item's name (distinct per item). */
	private void png(String path, String name, int w, int h) throws IOException {
		int rgb = (name.hashCode() * 0x9E3779B1 >>> 8) | 0x303030;
		while (!colours.add(rgb)) rgb = (rgb + 0x0b0705) & 0xffffff | 0x303030;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, w, h);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		pics.put("/" + path, out.toByteArray());
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try (ex) {
			String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			try {
				byte[] pic = pics.get(path);
				if (pic != null) {
					send(ex, 200, "image/png", pic);
				} else if (path.startsWith("/apk/")) {
					apk(ex, path);
				} else if (path.startsWith("/party/")) {
					send(ex, 200, "text/html; charset=utf-8", party(path.substring(1)).getBytes(StandardCharsets.UTF_8));
				} else if (path.equals("/") && q.isEmpty()) {
					send(ex, 200, "text/plain", "market server stand-in\n".getBytes(StandardCharsets.UTF_8));
				} else {
					String body = ex.getRequestMethod().equals("POST")
							? new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : null;
					String xml;
					synchronized (this) {
						xml = reply(path.substring(1), q, body);
					}
					send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
				}
			} catch (RuntimeException e) {
				Fail f = e instanceof Fail ? (Fail) e : new Fail(500, 201, e.toString());
				String xml = "<result><successful>false</successful><errorcode>" + f.code + "</errorcode><message>"
						+ esc(f.getMessage()) + "</message></result>";
				send(ex, f.status, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			// the client went away (e.g. a size check that never reads the body)
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> m = new HashMap<>();
		if (raw == null) return m;
		for (String kv : raw.split("&")) {
			int eq = kv.indexOf('=');
			if (kv.isEmpty()) continue;
			m.put(dec(eq < 0 ? kv : kv.substring(0, eq)), eq < 0 ? "" : dec(kv.substring(eq + 1)));
		}
		return m;
	}

	private static String dec(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		if (ex.getRequestMethod().equals("HEAD")) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
			ex.sendResponseHeaders(status, -1);
		} else {
			ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			ex.getResponseBody().write(body);
		}
	}

	/** The line's speed for APK bytes in KB/s (-Dmarket.kbps), so that a download can be watched; 0: at once. */
	private static final int KBPS = Integer.getInteger("market.kbps", 0);

	/** GET or HEAD of an APK; "Range: bytes=N-" or "bytes=N-M" gives 206 with Content-Range. */
	private void apk(HttpExchange ex, String path) throws IOException {
		App a;
		synchronized (this) {
			a = apps.values().stream().filter(x -> path.equals("/" + apkPath(x))).findFirst().orElse(null);
		}
		if (a == null || a.apk.equals("missing")) throw new Fail(404, 212, "no such file " + path);
		byte[] b = apkBytes(a);
		if (a.apk.equals("badmd5")) {
			b = b.clone();
			b[b.length - 1] ^= 0x5a;
		}
		long from = 0, to = b.length - 1;
		String range = ex.getRequestHeaders().getFirst("Range");
		boolean partial = range != null && range.trim().startsWith("bytes=");
		if (partial) {
			String[] r = range.trim().substring(6).split("-", -1);
			try {
				from = Long.parseLong(r[0].trim());
				if (r.length > 1 && !r[1].trim().isEmpty()) to = Math.min(to, Long.parseLong(r[1].trim()));
			} catch (NumberFormatException e) {
				partial = false;
			}
			if (partial && (from > to || from >= b.length)) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + b.length);
				ex.sendResponseHeaders(416, -1);
				return;
			}
		}
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
		if (partial) ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
		int status = partial ? 206 : 200, len = (int) (to - from + 1);
		if (ex.getRequestMethod().equals("HEAD")) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(len));
			ex.sendResponseHeaders(status, -1);
			return;
		}
		ex.sendResponseHeaders(status, len);
		OutputStream out = ex.getResponseBody();
		for (int off = (int) from; off <= to; off += 8192) {
			out.write(b, off, (int) Math.min(8192, to - off + 1));
			if (KBPS > 0) {
				try {
					Thread.sleep(8000 / KBPS);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	private String party(String path) {
		Entry n = entries.stream().filter(x -> x.type == 8 && x.link.equals(path)).findFirst()
				.orElseThrow(() -> new Fail(404, 210, "no page " + path));
		return "<html><head><meta charset=\"utf-8\"><title>" + esc(n.name) + "</title></head><body><h1>"
				+ esc(n.name) + "</h1><p>" + esc(n.desc) + "</p></body></html>";
	}

	// ---------------------------------------------------------------- APKs

	private static String apkPath(App a) {
		return "apk/" + a.pkg + "_" + a.code + ".apk";
	}

	/** The correct bytes of the app's current version (what its MD5 describes). */
	private byte[] apkBytes(App a) {
		String pkg = a.pkg, version = a.version, label = a.name;
		int code = a.code, size = a.size;
		return apks.computeIfAbsent(pkg + "_" + code, k -> {
			byte[] head = (APK_MAGIC + "\npackage=" + pkg + "\nversionCode=" + code + "\nversionName=" + version
					+ "\nlabel=" + label + "\n\n").getBytes(StandardCharsets.UTF_8);
			byte[] b = Arrays.copyOf(head, Math.max(size, head.length));
			int seed = k.hashCode();
			for (int i = head.length; i < b.length; i++) b[i] = (byte) (i * 31 + seed ^ i >>> 9);
			return b;
		});
	}

	private String md5(App a) {
		return md5(apkBytes(a)).toUpperCase(Locale.ROOT);
	}

	private static String md5(byte[] b) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(b)) sb.append(String.format("%02x", x));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- replies

	/** One reply per action; "mallfour=yes" asks for the template format (record elements). */
	private String reply(String action, Map<String, String> q, String body) {
		switch (action) {
		case "getentrypage": return entryPage(num(need(q, "type"), -1));
		case "getsort": return sortList(need(q, "typeid"), q);
		case "getappsbysort": return appsBySort(need(q, "sortid"), q, q.containsKey("mallfour"));
		case "getappdetail": return apps.containsKey(need(q, "appid")) ? detail(app(q.get("appid"))) : unknown(q.get("appid"), "");
		case "getappdetailbypkg": return apps.values().stream().anyMatch(a -> a.pkg.equals(need(q, "pkg_name"))) ? detail(byPackage(q.get("pkg_name"))) : unknown("0", q.get("pkg_name"));
		case "getappdetailsinfo": return records(List.of(app(need(q, "appid"))), 1, false);
		case "getranklist": return ranking(need(q, "type"), q, q.containsKey("mallfour"));
		case "search": return search(need(q, "input"), q, false);
		case "getsearchresults": return search(need(q, "keyword"), q, true);
		case "gethotkeyword": return hotKeywords(q);
		case "getappspecial": return special(need(q, "specialid"), q);
		case "setappscore": return score(app(need(q, "appid")), num(need(q, "point"), -1));
		case "setappdownloadcount": return countDownload(app(need(q, "appid")));
		case "getappupgradeinfo": return upgrades(body);
		default: throw new Fail(404, 210, "unknown request " + action);
		}
	}

	private static String need(Map<String, String> q, String key) {
		String v = q.get(key);
		if (v == null || v.isEmpty()) throw new Fail(400, 211, "missing parameter " + key);
		return v;
	}

	private App app(String id) {
		App a = apps.get(id);
		if (a == null) throw new Fail(404, 212, "unknown app " + id);
		return a;
	}

	private App byPackage(String pkg) {
		return apps.values().stream().filter(a -> a.pkg.equals(pkg)).findFirst()
				.orElseThrow(() -> new Fail(404, 212, "unknown package " + pkg));
	}

	/** Items of page "page" (1-based) of "pagesize" items; without paging, all of them. */
	private static <T> List<T> page(List<T> all, Map<String, String> q) {
		int size = num(q.getOrDefault("pagesize", ""), all.size()), page = Math.max(1, num(q.getOrDefault("page", ""), 1));
		if (size <= 0) return all;
		int from = (int) Math.min(all.size(), (long) (page - 1) * size);
		return all.subList(from, Math.min(all.size(), from + size));
	}

	private StringBuilder ok(Integer total) {
		StringBuilder sb = new StringBuilder("<result><successful>true</successful>");
		if (total != null) el(sb, "total", total);
		return el(sb, "serveraddr", addr);
	}

	private static StringBuilder el(StringBuilder sb, String tag, Object value) {
		return sb.append('<').append(tag).append('>').append(esc(String.valueOf(value))).append("</").append(tag).append('>');
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The catalogue grade averaged with every score posted since start, rounded. */
	private static int grade(App a) {
		int sum = a.grade;
		for (int v : a.votes) sum += v;
		return Math.round((float) sum / (1 + a.votes.size()));
	}

	/** appid, appname, icon, official_grade: what the list handlers read. */
	private StringBuilder summary(StringBuilder sb, String tag, App a) {
		sb.append('<').append(tag).append('>');
		el(sb, "appid", a.id);
		el(sb, "appname", a.name);
		el(sb, "icon", "icons/" + a.id + ".png");
		el(sb, "official_grade", grade(a));
		return sb.append("</").append(tag).append('>');
	}

	private String entryPage(int page) {
		if (page < 0 || page > 3) throw new Fail(404, 213, "unknown entry page " + page);
		StringBuilder sb = ok(null);
		for (Entry n : entries) {
			if (n.page != page) continue;
			sb.append("<adver>");
			el(sb, "pos_no", n.pos);
			el(sb, "name", n.name);
			el(sb, "pic", entryPic(n));
			el(sb, "type", n.type);
			el(sb, "type_link", n.type == 8 && !n.link.startsWith("http") ? addr + n.link : n.link);
			el(sb, "desc", n.desc);
			el(sb, "picMd5", md5(pics.get("/" + entryPic(n))));
			if (n.type <= 1) {
				App a = apps.get(n.link);
				el(sb, "package", a.pkg);
				el(sb, "version", a.version);
				el(sb, "version_code", a.code);
				el(sb, "downloadurl", apkPath(a));
				el(sb, "filesize", a.size);
				el(sb, "md5value", md5(a));
			}
			el(sb, "order_no", n.order);
			sb.append("</adver>");
		}
		return sb.append("</result>").toString();
	}

	private String sortList(String category, Map<String, String> q) {
		List<Group> all = sorts.values().stream().filter(g -> g.cat.equals(category)).collect(Collectors.toList());
		if (all.isEmpty()) throw new Fail(404, 213, "unknown category " + category);
		StringBuilder sb = ok(all.size());
		for (Group g : page(all, q)) {
			sb.append("<sort>");
			el(sb, "numid", g.id);
			el(sb, "name", g.name);
			el(sb, "icon", "sorticons/" + g.id + ".png");
			sb.append("</sort>");
		}
		return sb.append("</result>").toString();
	}

	private String appsBySort(String id, Map<String, String> q, boolean template) {
		Group g = sorts.get(id);
		if (g == null) throw new Fail(404, 213, "unknown sort " + id);
		if (template) return records(page(g.items, q).stream().map(this::app).collect(Collectors.toList()), g.items.size(), false);
		StringBuilder sb = ok(g.items.size());
		for (String a : page(g.items, q)) summary(sb, "app", app(a));
		return sb.append("</result>").toString();
	}

	private String detail(App a) {
		StringBuilder sb = ok(null).append("<app>");
		el(sb, "appid", a.id);
		el(sb, "appname", a.name);
		el(sb, "version", a.version);
		el(sb, "version_code", a.code);
		el(sb, "package", a.pkg);
		el(sb, "icon", "icons/" + a.id + ".png");
		List<String> shots = new ArrayList<>();
		for (int i = 1; i <= a.shots; i++) shots.add("shots/" + a.id + "_" + i + ".png");
		if (!shots.isEmpty()) el(sb, "cutpic", String.join(",", shots));
		el(sb, "description", a.desc);
		el(sb, "downloadurl", apkPath(a));
		el(sb, "update_date", a.date);
		el(sb, "filesize", a.size);
		el(sb, "author", a.author);
		el(sb, "down_count", a.downloads);
		el(sb, "official_grade", grade(a));
		el(sb, "md5value", md5(a));
		sb.append("<device>");
		el(sb, "id", "tv");
		sb.append("</device>");
		for (String r : a.related) summary(sb, "relatedapp", app(r));
		return sb.append("</app></result>").toString();
	}

	/** Detail of an id or package the catalogue lacks: a record without a name (the app's wrong-commodity case). */
	private String unknown(String id, String pkg) {
		StringBuilder sb = ok(null).append("<app>");
		el(sb, "appid", id);
		el(sb, "appname", "");
		el(sb, "package", pkg);
		return sb.append("</app></result>").toString();
	}

	/** The template format (RSSCommodityTemplateHandler): one record per app. */
	private String records(List<App> list, int total, boolean upgrade) {
		StringBuilder sb = ok(total);
		for (App a : list) {
			sb.append("<record>");
			el(sb, "appid", a.id);
			el(sb, "appname", a.name);
			el(sb, "point", grade(a));
			el(sb, "version", a.version);
			el(sb, "code", a.code);
			el(sb, "package", a.pkg);
			el(sb, "titlepic", "icons/" + a.id + ".png");
			for (int i = 1; i <= a.shots; i++) el(sb, "pic", "shots/" + a.id + "_" + i + ".png");
			el(sb, "description", a.desc);
			el(sb, "downloadurl", apkPath(a));
			el(sb, "filesize", a.size);
			el(sb, "author", a.author);
			el(sb, "price", 0);
			el(sb, "update_date", a.date);
			el(sb, "type", 0);
			sb.append("<device>");
			el(sb, "id", "tv");
			sb.append("</device>");
			el(sb, "downcount", a.downloads);
			el(sb, "md5value", md5(a));
			if (upgrade) el(sb, "upgrade_type", a.upgrade);
			sb.append("</record>");
		}
		return sb.append("</result>").toString();
	}

	private String ranking(String type, Map<String, String> q, boolean template) {
		Group g = rankings.get(type);
		if (g == null) throw new Fail(404, 215, "unknown ranking " + type);
		List<App> all = "downloads".equals(g.by)
				? apps.values().stream().sorted(Comparator.comparingInt((App a) -> -a.downloads)).collect(Collectors.toList())
				: g.items.stream().map(this::app).collect(Collectors.toList());
		List<App> part = page(all, q);
		if (template) return records(part, all.size(), false);
		StringBuilder sb = ok(all.size());
		int rank = part.isEmpty() ? 0 : all.indexOf(part.get(0));
		for (App a : part) {
			sb.append("<app>");
			el(sb, "rankid", ++rank);
			el(sb, "appid", a.id);
			el(sb, "appname", a.name);
			el(sb, "icon", "icons/" + a.id + ".png");
			sb.append("</app>");
		}
		return sb.append("</result>").toString();
	}

	/** Apps whose name, package, author or keywords contain the keyword (case ignored). */
	private String search(String keyword, Map<String, String> q, boolean template) {
		String k = keyword.trim().toLowerCase(Locale.ROOT);
		List<App> all = apps.values().stream().filter(a -> (a.name + " " + a.pkg + " " + a.author + " " + a.keys)
				.toLowerCase(Locale.ROOT).contains(k)).collect(Collectors.toList());
		if (template) return records(page(all, q), all.size(), false);
		StringBuilder sb = ok(all.size());
		for (App a : page(all, q)) summary(sb, "app", a);
		return sb.append("</result>").toString();
	}

	private String hotKeywords(Map<String, String> q) {
		StringBuilder sb = ok(hot.items.size());
		for (String k : page(hot.items, q)) el(sb, "keyword", k);
		for (String id : ids(hot.by)) summary(sb, "app", app(id));
		return sb.append("</result>").toString();
	}

	private String special(String id, Map<String, String> q) {
		Group g = specials.get(id);
		if (g == null) throw new Fail(404, 214, "unknown special " + id);
		StringBuilder sb = ok(g.items.size());
		el(sb, "name", g.name);
		el(sb, "short_desc", g.desc);
		el(sb, "pic", "specials/" + g.id + ".png");
		el(sb, "update_date", g.date);
		for (String a : page(g.items, q)) summary(sb, "app", app(a));
		return sb.append("</result>").toString();
	}

	private String score(App a, int point) {
		if (point < 0 || point > 5) throw new Fail(400, 211, "point must be 0..5");
		a.votes.add(point);
		StringBuilder sb = ok(null);
		el(sb, "appid", a.id);
		el(sb, "official_grade", grade(a));
		return sb.append("</result>").toString();
	}

	private String countDownload(App a) {
		a.downloads++;
		StringBuilder sb = ok(null);
		el(sb, "appid", a.id);
		el(sb, "down_count", a.downloads);
		return sb.append("</result>").toString();
	}

	/**
	 * The posted &lt;pkglist&gt;&lt;pkg&gt;&lt;pkgname&gt;..&lt;/pkgname&gt;[&lt;versioncode&gt;..]&lt;/pkg&gt;..: the
	 * catalogue apps newer than the posted version code, and, where none is posted, the catalogue
	 * record itself (the app then compares the version). Unknown packages are left out.
	 */
	private String upgrades(String body) {
		if (body == null || body.isBlank()) throw new Fail(400, 216, "no package list posted");
		List<App> out = new ArrayList<>();
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(body.trim().getBytes(StandardCharsets.UTF_8))).getDocumentElement();
			for (Element p : children(root, "pkg")) {
				String pkg = text(p, "pkgname"), code = text(p, "versioncode");
				for (String t : new String[] { "version_code", "versionCode", "code" }) if (code == null) code = text(p, t);
				App a = pkg == null ? null : apps.values().stream().filter(x -> x.pkg.equals(pkg)).findFirst().orElse(null);
				if (a != null && (code == null || a.code > num(code, Integer.MAX_VALUE)) && !out.contains(a)) out.add(a);
			}
		} catch (Exception e) {
			throw new Fail(400, 216, "bad package list: " + e.getMessage());
		}
		return records(out, out.size(), true);
	}

	private static String text(Element e, String tag) {
		NodeList nl = e.getElementsByTagName(tag);
		return nl.getLength() == 0 ? null : nl.item(0).getTextContent().trim();
	}
}
