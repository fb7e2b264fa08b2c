// Stands in for the app's own server (the pages under App.Config.BASE), which cannot be had: a small
// loopback HTTP server answering in XML, with its catalogue read from stubs/server/data and users,
// backed-up events, friends, companies and push tokens kept in memory.
package com.alrorix.myambrogio.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {

	private static final Path DATA = Paths.get("stubs", "server", "data");

	private final HttpServer http;
	private final ExecutorService pool;
	private final String base;

	// Catalogue rows, as read from the data files.
	private final List<String[]> families, categories, subcategories, companies;

	// Users (id, name, lastname, email, password, fb_id, birth_date) and, per user id, the events,
	// friends and companies backed up, each keyed by its app_id.
	private final List<Map<String, String>> users = new ArrayList<>();
	private final Map<String, Map<String, Map<String, String>>> events = new HashMap<>();
	private final Map<String, Map<String, Map<String, String>>> friends = new HashMap<>();
	private final Map<String, Map<String, Map<String, String>>> userCompanies = new HashMap<>();
	private final Set<String> tokens = new LinkedHashSet<>();

	private StandInServer(int port) throws IOException {
		families = read("families.tsv");
		categories = read("categories.tsv");
		subcategories = read("subcategories.tsv");
		companies = read("companies.tsv");
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "StandInServer");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
		base = "http://localhost:" + port() + "/";
	}

	/** Starts on the given loopback port (0 = a free one). */
	public static StandInServer start(int port) {
		try {
			return new StandInServer(port);
		} catch (IOException e) {
			throw new IllegalStateException("StandInServer cannot start on port " + port, e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String base() {
		return base;
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The push tokens the storeDevice page has kept. */
	public synchronized Set<String> tokens() {
		return new LinkedHashSet<>(tokens);
	}

	/** What a backup page ("sync", "sync_friend", "sync_company") keeps for a user, by app_id. */
	public synchronized Map<String, Map<String, String>> records(String page, int user) {
		Map<String, Map<String, Map<String, String>>> where = page.equals("sync") ? events
				: page.equals("sync_friend") ? friends : userCompanies;
		return new LinkedHashMap<>(where.getOrDefault(String.valueOf(user), Map.of()));
	}

	public static void main(String[] args) throws InterruptedException {
		StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("StandInServer on " + s.base());
		new CountDownLatch(1).await();
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
			Map<String, String> p = params(ex);
			int status = 200;
			String type = "text/xml; charset=UTF-8";
			byte[] body;
			if (path.startsWith("images/") && path.endsWith(".png")) {
				String[] c = byId(companies, path.substring(7, path.length() - 4));
				if (c != null) {
					type = "image/png";
					body = png(48, 48, COLOURS[Math.abs(num(c[2], 0)) % COLOURS.length]);
				} else {
					status = 404;
					body = fail("image", "Immagine non trovata").getBytes(StandardCharsets.UTF_8);
				}
			} else {
				String xml;
				synchronized (this) {
					xml = page(path, p);
				}
				if (xml == null) {
					status = 404;
					xml = fail("response", "Pagina sconosciuta: " + path);
				}
				body = xml.getBytes(StandardCharsets.UTF_8);
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			byte[] body = fail("response", "Errore del server").getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(500, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		} finally {
			ex.close();
		}
	}

	/** Query string params, then the body's (form-urlencoded or multipart/form-data). */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new LinkedHashMap<>();
		form(ex.getRequestURI().getRawQuery(), p);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data"))
			multipart(body, type, p);
		else
			form(new String(body, StandardCharsets.ISO_8859_1), p);
		return p;
	}

	private static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");
	private static final Pattern PART_CHARSET = Pattern.compile("charset=([\\w.:-]+)");

	/** Text parts only; file parts are skipped. */
	private static void multipart(byte[] body, String type, Map<String, String> p) {
		int b = type.indexOf("boundary=");
		if (b < 0)
			return;
		String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split(Pattern.quote("--" + boundary))) {
			int h = part.indexOf("\r\n\r\n");
			if (h < 0)
				continue;
			String head = part.substring(0, h);
			String value = part.substring(h + 4);
			if (value.endsWith("\r\n"))
				value = value.substring(0, value.length() - 2);
			Matcher m = PART_NAME.matcher(head);
			if (!m.find() || head.contains("filename="))
				continue;
			byte[] raw = value.getBytes(StandardCharsets.ISO_8859_1);
			Matcher cs = PART_CHARSET.matcher(head);
			String text;
			if (cs.find())
				text = new String(raw, Charset.forName(cs.group(1)));
			else
				try {
					text = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(raw)).toString();
				} catch (CharacterCodingException e) {
					text = new String(raw, StandardCharsets.ISO_8859_1);
				}
			p.put(m.group(1), text);
		}
	}

	// ---- pages ----

	private String page(String path, Map<String, String> p) {
		switch (path) {
		case "families.php": return families(p);
		case "categories.php": return categories(p);
		case "subcategories.php": return subcategories(p);
		case "register.php": return register(p);
		case "login.php": return login(p);
		case "login_fb.php": return loginFb(p);
		case "active_code.php": return fail("response", "Codice di attivazione non valido");
		case "companies.php": return companies(p);
		case "sync.php": return sync(p);
		case "sync_friend.php": return store(p, friends, "sync_friend");
		case "sync_company.php": return store(p, userCompanies, "sync_company");
		case "del_event.php": return delEvent(p);
		case "restore.php": return restore(p);
		case "resync.php": return resync(p);
		case "index.php": return storeDevice(p);
		default: return null;
		}
	}

	private String families(Map<String, String> p) {
		StringBuilder b = new StringBuilder();
		for (String[] f : families)
			b.append("<family>").append(el("id", f[0])).append(el("name", f[1])).append(el("track", f[2])).append("</family>");
		return list("families", b);
	}

	private String categories(Map<String, String> p) {
		String family = p.getOrDefault("family", "");
		StringBuilder b = new StringBuilder();
		for (String[] c : categories)
			if (family.isEmpty() || family.equals(c[1]))
				b.append("<category>").append(el("id", c[0])).append(el("name", c[2])).append(el("track", c[3]))
						.append(el("family", c[1])).append("</category>");
		return list("categories", b);
	}

	private String subcategories(Map<String, String> p) {
		String category = p.getOrDefault("category", "");
		StringBuilder b = new StringBuilder();
		for (String[] s : subcategories)
			if (category.isEmpty() || category.equals(s[1]))
				b.append("<subcategory>").append(el("id", s[0])).append(el("name", s[2])).append(el("category", s[1]))
						.append("</subcategory>");
		return list("subcategories", b);
	}

	// ---- accounts ----

	private String register(Map<String, String> p) {
		String email = p.getOrDefault("email", "").trim();
		String password = p.getOrDefault("password", "");
		if (email.isEmpty() || password.isEmpty())
			return fail("register", "Email e password sono obbligatorie");
		if (userBy("email", email) != null)
			return fail("register", "Esiste già un account con questa email");
		Map<String, String> u = new LinkedHashMap<>();
		u.put("id", String.valueOf(users.size() + 1));
		u.put("name", p.getOrDefault("firstname", ""));
		u.put("lastname", p.getOrDefault("lastname", ""));
		u.put("email", email);
		u.put("password", password);
		u.put("fb_id", p.getOrDefault("fb_id", ""));
		u.put("birth_date", "");
		users.add(u);
		return ok("register", userInfo(u));
	}

	private String login(Map<String, String> p) {
		Map<String, String> u = userBy("email", p.getOrDefault("email", "").trim());
		if (u == null || !u.get("password").equals(p.getOrDefault("password", "")))
			return fail("login", "Email o password non validi");
		return ok("login", userInfo(u));
	}

	private String loginFb(Map<String, String> p) {
		String fb = p.getOrDefault("fb_id", "");
		Map<String, String> u = fb.isEmpty() ? null : userBy("fb_id", fb);
		if (u == null)
			return fail("login", "Nessun account collegato a questo profilo Facebook");
		return ok("login", userInfo(u));
	}

	private Map<String, String> userBy(String key, String value) {
		for (Map<String, String> u : users)
			if (u.get(key).equalsIgnoreCase(value))
				return u;
		return null;
	}

	private static String userInfo(Map<String, String> u) {
		return "<userInfo>" + el("id", u.get("id")) + el("name", u.get("name")) + el("lastname", u.get("lastname"))
				+ el("email", u.get("email")) + el("password", u.get("password")) + el("birth_date", u.get("birth_date"))
				+ el("pro", "false") + "</userInfo>";
	}

	// ---- companies ----

	private String companies(Map<String, String> p) {
		double lat = dbl(p.get("lat")), lon = dbl(p.get("lon"));
		boolean located = !(lat == 0 && lon == 0) && !Double.isNaN(lat) && !Double.isNaN(lon);
		String id = p.getOrDefault("id", ""), name = p.getOrDefault("name", "").trim().toLowerCase(Locale.ROOT);
		String fam = p.getOrDefault("fam_id", ""), cat = p.getOrDefault("cat_id", "");
		List<String[]> found = new ArrayList<>();
		for (String[] c : companies)
			if (!id.isEmpty() ? id.equals(c[0])
					: (name.isEmpty() || c[1].toLowerCase(Locale.ROOT).contains(name))
							&& (fam.isEmpty() || fam.equals(c[2])) && (cat.isEmpty() || cat.equals(c[3])))
				found.add(c);
		if (located)
			found.sort((a, b) -> Double.compare(km(lat, lon, a), km(lat, lon, b)));
		int start = Math.max(0, num(p.get("start"), 0));
		int rows = num(p.get("rowForPage"), found.size());
		StringBuilder b = new StringBuilder();
		for (int i = start; i < found.size() && i < start + rows; i++) {
			String[] c = found.get(i);
			String[] f = byId(families, c[2]), k = byId(categories, c[3]);
			b.append("<company>").append(el("id", c[0])).append(el("name", c[1]))
					.append(el("macrocategoria_id", c[2])).append(el("macrocategoria", f == null ? "" : f[1]))
					.append(el("categoria_id", c[3])).append(el("categoria", k == null ? "" : k[2]))
					.append(el("address", c[4])).append(el("city", c[5])).append(el("phone", c[6]))
					.append(el("email", c[7])).append(el("web", c[8])).append(el("latitude", c[9]))
					.append(el("longitude", c[10])).append(el("special", c[11])).append(el("promo", c[12]))
					.append(el("description", c[13])).append(el("image", base + "images/" + c[0] + ".png"))
					.append(el("distance", located ? String.format(Locale.ITALY, "%.1f km", km(lat, lon, c)) : ""))
					.append("</company>");
		}
		return list("companies", b);
	}

	/** Haversine distance in km from (lat, lon) to a company row. */
	private static double km(double lat, double lon, String[] c) {
		double la = Math.toRadians(dbl(c[9]) - lat), lo = Math.toRadians(dbl(c[10]) - lon);
		double h = Math.sin(la / 2) * Math.sin(la / 2)
				+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(dbl(c[9]))) * Math.sin(lo / 2) * Math.sin(lo / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
	}

	// ---- backup ----

	private String sync(Map<String, String> p) {
		return store(p, events, "sync");
	}

	/** Stores (or, with remove=1, removes) the user's record by app_id, keeping every param sent. */
	private String store(Map<String, String> p, Map<String, Map<String, Map<String, String>>> where, String root) {
		Map<String, Map<String, String>> mine = of(p, where);
		String appId = p.getOrDefault("app_id", "");
		if (mine == null)
			return fail(root, "Utente sconosciuto");
		if (appId.isEmpty())
			return fail(root, "app_id mancante");
		if ("1".equals(p.get("remove"))) {
			mine.remove(appId);
			return ok(root, el("app_id", appId) + el("removed", "1"));
		}
		Map<String, String> rec = new LinkedHashMap<>(p);
		rec.keySet().removeAll(List.of("droid", "_utf", "user", "remove"));
		mine.put(appId, rec);
		return ok(root, el("app_id", appId));
	}

	private Map<String, Map<String, String>> of(Map<String, String> p, Map<String, Map<String, Map<String, String>>> where) {
		String user = p.getOrDefault("user", "");
		if (userBy("id", user) == null)
			return null;
		return where.computeIfAbsent(user, k -> new LinkedHashMap<>());
	}

	private String delEvent(Map<String, String> p) {
		Map<String, Map<String, String>> mine = of(p, events);
		if (mine == null)
			return fail("del_event", "Utente sconosciuto");
		if (mine.remove(p.getOrDefault("id_event", "")) == null)
			return fail("del_event", "Evento non trovato");
		return ok("del_event", el("id_event", p.get("id_event")));
	}

	private static final Pattern NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_.-]*");

	/** One <event> per stored event: its params by name, with date, end_date and fine_ricorrenza split in dd-MM-yyyy / HH:mm. */
	private String restore(Map<String, String> p) {
		Map<String, Map<String, String>> mine = of(p, events);
		if (mine == null)
			return fail("events", "Utente sconosciuto");
		StringBuilder b = new StringBuilder();
		for (Map<String, String> e : mine.values()) {
			String[] start = dayTime(e.get("date")), end = dayTime(e.get("end_date")), rec = dayTime(e.get("fine_ricorrenza"));
			if (start[1].isEmpty())
				start[1] = dayTime(e.get("time"))[1];
			b.append("<event>").append(el("app_id", e.get("app_id")))
					.append(el("date", start[0])).append(el("time", start[1]))
					.append(el("date_end", end[0])).append(el("time_end", end[1]))
					.append(el("date_end_iteration", rec[0])).append(el("time_end_iteration", rec[1]));
			for (Map.Entry<String, String> f : e.entrySet())
				if (NAME.matcher(f.getKey()).matches()
						&& !List.of("app_id", "date", "time", "end_date", "fine_ricorrenza").contains(f.getKey()))
					b.append(el(f.getKey(), f.getValue()));
			b.append("</event>");
		}
		return list("events", b);
	}

	private static final Pattern YMD = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})(?:[ T](\\d{1,2}):(\\d{2}))?");
	private static final Pattern DMY = Pattern.compile("(\\d{1,2})[/-](\\d{1,2})[/-](\\d{4})(?:[ T](\\d{1,2}):(\\d{2}))?");

	/** {dd-MM-yyyy, HH:mm} from a yyyy-MM-dd HH:mm (or dd/MM/yyyy) value; empty parts when absent. */
	private static String[] dayTime(String v) {
		if (v == null)
			return new String[] { "", "" };
		Matcher m = YMD.matcher(v.trim());
		int y = 1, mo = 2, d = 3;
		if (!m.find()) {
			m = DMY.matcher(v.trim());
			if (!m.find())
				return new String[] { "", "" };
			y = 3;
			d = 1;
		}
		String time = m.group(4) == null ? "" : two(m.group(4)) + ":" + m.group(5);
		return new String[] { two(m.group(d)) + "-" + two(m.group(mo)) + "-" + m.group(y), time };
	}

	private static String two(String s) {
		return s.length() < 2 ? "0" + s : s;
	}

	/** Renumbers the user's events: old_id[i] becomes new_id[i]. */
	private String resync(Map<String, String> p) {
		Map<String, Map<String, String>> mine = of(p, events);
		if (mine == null)
			return fail("resync", "Utente sconosciuto");
		List<String> olds = ids(p.get("old_id")), news = ids(p.get("new_id"));
		if (olds.size() != news.size())
			return fail("resync", "old_id e new_id hanno lunghezze diverse");
		Map<String, String> to = new HashMap<>();
		for (int i = 0; i < olds.size(); i++)
			to.put(olds.get(i), news.get(i));
		Map<String, Map<String, String>> kept = new LinkedHashMap<>(), moved = new LinkedHashMap<>();
		for (Map.Entry<String, Map<String, String>> e : mine.entrySet()) {
			String n = to.get(e.getKey());
			if (n == null)
				kept.put(e.getKey(), e.getValue());
			else {
				e.getValue().put("app_id", n);
				moved.put(n, e.getValue());
			}
		}
		mine.clear();
		mine.putAll(kept);
		mine.putAll(moved);
		return ok("resync", el("count", String.valueOf(moved.size())));
	}

	private static List<String> ids(String s) {
		List<String> l = new ArrayList<>();
		if (s != null)
			for (String x : s.split(","))
				if (!x.trim().isEmpty())
					l.add(x.trim());
		return l;
	}

	// ---- push ----

	private String storeDevice(Map<String, String> p) {
		if (!"storeDevice".equals(p.get("task")))
			return fail("response", "Operazione sconosciuta");
		String token = p.getOrDefault("token", "");
		if (token.isEmpty())
			return fail("response", "Token mancante");
		tokens.add(token);
		return ok("response", el("token", token));
	}

	// ---- XML ----

	private static String ok(String root, String inner) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + root + "><success>true</success>" + inner + "</" + root + ">";
	}

	private static String fail(String root, String msg) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + root + "><success>false</success>" + el("msg", msg) + "</" + root + ">";
	}

	/** Lists hold only their items: the app turns every child of the root into a bean. */
	private static String list(String root, StringBuilder items) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><" + root + ">" + items + "</" + root + ">";
	}

	/** Non-ASCII goes as character references, so any decoding charset on the app's side reads it right. */
	private static String el(String name, String value) {
		StringBuilder b = new StringBuilder("<").append(name).append('>');
		String v = value == null ? "" : value;
		for (int i = 0; i < v.length(); i = v.offsetByCodePoints(i, 1)) {
			int c = v.codePointAt(i);
			if (c == '&') b.append("&amp;");
			else if (c == '<') b.append("&lt;");
			else if (c == '>') b.append("&gt;");
			else if (c > 126) b.append("&#").append(c).append(';');
			else if (c >= 32 || c == '\n' || c == '\r' || c == '\t') b.append((char) c);
		}
		return b.append("</").append(name).append('>').toString();
	}

	// ---- data ----

	private static List<String[]> read(String file) throws IOException {
		Path f = DATA.resolve(file);
		if (!Files.isRegularFile(f))
			throw new IOException("missing data file " + f.toAbsolutePath() + " (run from the project root)");
		List<String[]> rows = new ArrayList<>();
		for (String line : Files.readAllLines(f, StandardCharsets.UTF_8))
			if (!line.isBlank() && !line.startsWith("#"))
				rows.add(line.split("\t", -1));
		return Collections.unmodifiableList(rows);
	}

	private static String[] byId(List<String[]> rows, String id) {
		for (String[] r : rows)
			if (r[0].equals(id))
				return r;
		return null;
	}

	private static int num(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	private static double dbl(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			return Double.NaN;
		}
	}

	// ---- company images: one solid colour per family ----

	private static final int[] COLOURS = { 0x607D8B, 0x3F51B5, 0x2E7D32, 0xC2185B, 0xF57C00, 0x1976D2, 0x7B1FA2,
			0x795548, 0x00838F, 0x689F38, 0xD32F2F, 0x455A64 };

	private static byte[] png(int w, int h, int rgb) throws IOException {
		java.io.ByteArrayOutputStream raw = new java.io.ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				raw.write(rgb >> 16 & 255);
				raw.write(rgb >> 8 & 255);
				raw.write(rgb & 255);
			}
		}
		java.io.ByteArrayOutputStream z = new java.io.ByteArrayOutputStream();
		try (java.util.zip.DeflaterOutputStream d = new java.util.zip.DeflaterOutputStream(z)) {
			d.write(raw.toByteArray());
		}
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		out.write(new byte[] { (byte) 137, 80, 78, 71, 13, 10, 26, 10 });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put(new byte[] { 8, 2, 0, 0, 0 }).array());
		chunk(out, "IDAT", z.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(java.io.ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		crc.update(t);
		crc.update(data);
		out.write(ByteBuffer.allocate(4).putInt(data.length).array());
		out.write(t);
		out.write(data);
		out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
