/*
 * DealerServer: a stand-in for the dealer's HTTP server, for development and tests.
 *
 * The app names several hosts (api.dealerservice.example, www.carservice.example, ...); stubs/hosts
 * maps them all to 127.0.0.1 and this server answers every one of them alike, whatever the Host
 * header says. Lists and details come from the JSON files in the data directory (stubs/data);
 * pictures (any path ending .png) from its img/ folder. What the app posts (members, board
 * messages, bookings) is kept in memory for the server's life.
 *
 * Tests in the same JVM: DealerServer s = DealerServer.start(80, new File("stubs/data")); ... s.stop();
 *
 * The JDK's HttpServer, and org.json (from android-all) for the JSON. Query parameters are
 * decoded as form-URL-encoded UTF-8, and so is a POST's body (register takes the password from it
 * alone); token, salt and timestamp values are not checked.
 */
package dealerstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DealerServer {

	private static final String JSON_TYPE = "application/json; charset=utf-8";
	private static final int PAGE_SIZE = 10;

	private final HttpServer server;
	private final ExecutorService executor;
	private final File dataDir;

	// Posted data; guarded by this. Messages and bookings are kept newest first.
	private final List<JSONObject> messages = new ArrayList<>();
	private final Map<String, JSONObject> members = new HashMap<>();
	private final List<JSONObject> bookings = new ArrayList<>();
	private int nextUserId = 1001;
	private int nextBookingId = 1;

	private DealerServer(int port, File dataDir) throws IOException, JSONException {
		this.dataDir = dataDir;
		JSONArray seed = new JSONArray(read("messages.json"));
		for (int i = 0; i < seed.length(); i++) {
			messages.add(seed.getJSONObject(i));
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		executor = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "dealerstub");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
	}

	/** Starts a server on 127.0.0.1:port that serves the files in dataDir. */
	public static DealerServer start(int port, File dataDir) throws IOException, JSONException {
		DealerServer s = new DealerServer(port, dataDir);
		s.server.start();
		return s;
	}

	/** Stops at once and releases the port. */
	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String type = JSON_TYPE;
		byte[] body;
		try {
			String path = ex.getRequestURI().getPath();
			if (path.endsWith(".png")) {
				File f = new File(new File(dataDir, "img"), path.substring(path.lastIndexOf('/') + 1));
				type = "image/png";
				body = f.isFile() ? Files.readAllBytes(f.toPath()) : null;
			} else {
				String form = ex.getRequestMethod().equals("POST")
						? new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) : null;
				String text = route(path, query(ex.getRequestURI().getRawQuery()), query(form));
				body = text == null ? null : text.getBytes(StandardCharsets.UTF_8);
			}
			if (body == null) {
				status = 404;
				type = "text/plain";
				body = "not found".getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			type = "text/plain";
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		try {
			send(ex, status, type, body);
		} finally {
			ex.close();
		}
	}

	/** The body for a path, its query and its posted form, or null for 404. */
	private String route(String path, Map<String, String> q, Map<String, String> form) throws IOException, JSONException {
		String t = q.getOrDefault("t", "");
		switch (path) {
		case "/saleman_article_json.php": {
			if (t.equals("info")) {
				return entry("news_detail.json", q.get("id"));
			}
			String typeid = q.getOrDefault("typeid", ""), subtype = q.getOrDefault("subtype", "");
			if (typeid.isEmpty()) {
				return read("news.json");
			} else if (typeid.equals("3")) {
				return read("huodong.json");
			} else if (typeid.equals("6") && subtype.equals("1")) {
				return read("guide1.json");
			} else if (typeid.equals("6") && subtype.equals("2")) {
				return read("guide2.json");
			}
			return null;
		}
		case "/interface/mobile_saleman_price_new.php":
			return t.equals("brand") ? read("brands.json") : null;
		case "/interface/mobile_saleman_price.php": {
			if (!t.equals("saleman")) {
				return null;
			}
			JSONArray series = new JSONArray(read("series.json")), models = new JSONArray();
			for (int i = 0; i < series.length(); i++) {
				if (series.getJSONObject(i).optString("SeriesID").equals(q.get("sid"))) {
					models.put(series.getJSONObject(i));
				}
			}
			return models.toString();
		}
		case "/mobile_pic_json.php":
			return t.equals("car") ? entry("car_detail.json", q.get("id")) : null;
		case "/interface/ershou_interface.php":
			if (t.equals("list")) {
				return read("ershouche.json");
			}
			return t.equals("info") ? entry("ershouche_detail.json", q.get("id")) : null;
		case "/interface/SalemanPriceCar.php":
			return read("shicheng_cars.json");
		case "/interface/rongyu_interface.php":
			return read("rongyu.json");
		case "/exchange/register.php":
			return register(q, form);
		case "/mobile_pj_json.php":
			return post(q);
		case "/mobile_message_list.php":
			return messagePage(q.getOrDefault("page", "1"));
		case "/interface/yuyue_interface.php":
			return bookingsOf(q.getOrDefault("telphone", ""));
		default:
			if (path.matches("/vip/4s/app_xml/start_\\d+\\.xml")) {
				return read("start.json");
			} else if (path.matches("/vip/4s/app_xml/\\d+\\.xml")) {
				return read("topimg.json");
			}
			return null;
		}
	}

	private synchronized String register(Map<String, String> q, Map<String, String> form) throws JSONException {
		String username = q.getOrDefault("username", "");
		if (form.getOrDefault("password", "").isEmpty()) {
			return new JSONObject().put("code", "-1").toString();
		} else if (members.containsKey(username)) {
			return new JSONObject().put("code", "-5").toString();
		}
		JSONObject m = new JSONObject();
		m.put("code", "0");
		m.put("user_id", String.valueOf(nextUserId++));
		m.put("SalemanId", q.getOrDefault("salemanid", ""));
		m.put("user_name", username);
		m.put("name", q.getOrDefault("name", ""));
		m.put("sex", "");
		m.put("car_id", "");
		for (String k : new String[] {"car_name", "car_no", "chejia", "fadongji", "telphone", "dengji_date"}) {
			m.put(k, q.getOrDefault(k, ""));
		}
		m.put("credit", "0");
		m.put("key", UUID.randomUUID().toString().replace("-", ""));
		members.put(username, m);
		return m.toString();
	}

	/** mobile_pj_json.php: type 0 posts a board message; 2, 4 and 5 book a test drive or after-sales visit. */
	private synchronized String post(Map<String, String> q) throws JSONException {
		String type = q.getOrDefault("type", "");
		if (type.equals("0")) {
			String content = q.getOrDefault("plcontent", "").trim();
			if (content.isEmpty()) {
				return "0";
			}
			JSONObject m = new JSONObject();
			m.put("name", "网友");
			m.put("datetime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
			m.put("content", content);
			messages.add(0, m);
			return "1";
		}
		String label = switch (type) {
			case "2" -> "试乘试驾";
			case "4" -> "保养预约";
			case "5" -> "维修预约";
			default -> null;
		};
		String username = q.getOrDefault("username", "").trim();
		String phone = q.getOrDefault("Telphone", "").trim();
		String resdate = q.getOrDefault("resdate", "");
		String date = resdate.contains(" ") ? resdate.substring(0, resdate.indexOf(' ')) : resdate;
		if (label == null || username.isEmpty() || phone.isEmpty() || date.isBlank()) {
			return "0";
		}
		String content = type.equals("2")
				? "试乘试驾：" + q.getOrDefault("car", "")
				: "取车方式：" + orNone(q.get("quche")) + "，车型：" + orNone(q.get("car")) + "，车牌：" + orNone(q.get("carno"))
						+ "，里程：" + orNone(q.get("licheng")) + "公里，备注：" + orNone(q.get("remark"));
		JSONObject b = new JSONObject();
		b.put("id", String.valueOf(nextBookingId++));
		b.put("Telphone", phone);
		b.put("pj_content", content);
		b.put("pj_username", username);
		b.put("pj_date", resdate.trim());
		b.put("Type", label);
		b.put("reply", "");
		bookings.add(0, b);
		return "1";
	}

	private static String orNone(String s) {
		return s == null || s.isBlank() ? "无" : s.trim();
	}

	private synchronized String messagePage(String page) {
		int p;
		try {
			p = Integer.parseInt(page.trim());
		} catch (NumberFormatException e) {
			p = 1;
		}
		int from = (p - 1) * PAGE_SIZE;
		if (p < 1 || from >= messages.size()) {
			return "null";
		}
		return new JSONArray(messages.subList(from, Math.min(from + PAGE_SIZE, messages.size()))).toString();
	}

	private synchronized String bookingsOf(String phone) {
		JSONArray out = new JSONArray();
		for (JSONObject b : bookings) {
			if (b.optString("Telphone").equals(phone.trim())) {
				out.put(b);
			}
		}
		return out.toString();
	}

	/** The object under key in a data file holding one JSON object, written as JSON; null if absent. */
	private String entry(String file, String key) throws IOException, JSONException {
		JSONObject v = new JSONObject(read(file)).optJSONObject(key);
		return v == null ? null : v.toString();
	}

	private String read(String file) throws IOException {
		return Files.readString(new File(dataDir, file).toPath(), StandardCharsets.UTF_8);
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw == null) {
			return q;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			q.put(decode(k), decode(v));
		}
		return q;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
