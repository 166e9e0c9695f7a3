// Replaces the app's backend: a stand-in for the real server, which is not to be had.
// It serves every endpoint the app calls, computed from a plain data file loaded at start
// (stores, staff users, orders, messages, the latest app version); changes (a code verified, a
// message read, messages cleared) last for the life of the instance.
// Run: java stubs/server/BackendServer.java [port] [data file]
// (defaults: 18765, stubs/server/backend-data.txt); it listens on localhost only.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

	private static final Pattern RELATIVE = Pattern.compile("([-+]?\\d+)d (\\d\\d:\\d\\d(?::\\d\\d)?)");
	private static final String[] ORDER_LIST_KEYS = {"ID", "type", "serviceName", "serviceStartTime",
			"serviceEndTime", "orderTime", "dobackTime", "payment", "status", "mobile", "workerName",
			"serviceIcon", "verifyCode"};

	private final HttpServer server;
	private final Path dataDir;
	private Map<String, String> version = new HashMap<String, String>();
	private final List<Map<String, String>> stores = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> users = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> orders = new ArrayList<Map<String, String>>();
	private final List<Map<String, String>> messages = new ArrayList<Map<String, String>>();

	/** Thrown by a handler to answer with an error code and its Chinese message. */
	static final class ApiError extends RuntimeException {
		final int code;

		ApiError(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private BackendServer(int port, String dataFile) throws IOException {
		Path file = Paths.get(dataFile).toAbsolutePath();
		dataDir = file.getParent();
		load(file);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
	}

	/** Loads the data file fresh, starts listening on localhost:port and returns the instance. */
	public static BackendServer start(int port, String dataFile) throws IOException {
		BackendServer backend = new BackendServer(port, dataFile);
		backend.server.start();
		return backend;
	}

	/** Stops at once, so the port is free for the next start. */
	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18765;
		String dataFile = args.length > 1 ? args[1] : "stubs/server/backend-data.txt";
		BackendServer backend = start(port, dataFile);
		System.out.println("Backend replacement on http://localhost:" + backend.server.getAddress().getPort()
				+ "/ with " + dataFile);
	}

	// ---- data file: one record a line, "kind|key=value|key=value", '#' starts a comment line ----

	private void load(Path file) throws IOException {
		String today = LocalDate.now().toString();
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] parts = line.split("\\|");
			Map<String, String> record = new LinkedHashMap<String, String>();
			for (int i = 1; i < parts.length; i++) {
				int eq = parts[i].indexOf('=');
				if (eq > 0) {
					record.put(parts[i].substring(0, eq).trim(), resolveDate(parts[i].substring(eq + 1).trim(), today));
				}
			}
			switch (parts[0].trim()) {
			case "version": version = record; break;
			case "store": stores.add(record); break;
			case "user": users.add(record); break;
			case "order": orders.add(record); break;
			case "message": messages.add(record); break;
			default: throw new IOException("unknown record kind: " + line);
			}
		}
	}

	/** "-Nd HH:mm[:ss]" / "0d HH:mm[:ss]" / "+Nd HH:mm[:ss]" are N days before / after the load day; other values stay. */
	private static String resolveDate(String value, String today) {
		Matcher m = RELATIVE.matcher(value);
		if (!m.matches()) {
			return value;
		}
		return LocalDate.parse(today).plusDays(Integer.parseInt(m.group(1))) + " " + m.group(2);
	}

	// ---- HTTP ----

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			Map<String, String> params = new HashMap<String, String>();
			parseForm(exchange.getRequestURI().getRawQuery(), params);
			parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
			if (path.equals("/app/download")) {
				Path apk = dataDir.resolve(version.get("file"));
				if (!Files.isRegularFile(apk)) {
					exchange.sendResponseHeaders(404, -1);
					return;
				}
				byte[] bytes = Files.readAllBytes(apk);
				send(exchange, "application/vnd.android.package-archive", bytes);
				return;
			}
			int code = 0;
			String message = "成功";
			Object result;
			try {
				result = dispatch(path, params);
			} catch (ApiError e) {
				code = e.code;
				message = e.getMessage();
				result = new LinkedHashMap<String, Object>();
			}
			Map<String, Object> envelope = new LinkedHashMap<String, Object>();
			envelope.put("code", code);
			envelope.put("message", message);
			envelope.put("result", result);
			send(exchange, "application/json;charset=UTF-8", json(envelope).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	private static void parseForm(String form, Map<String, String> params) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private Object dispatch(String path, Map<String, String> p) {
		switch (path) {
		case "/store/user/login": return login(p);
		case "/app/version": return version(p);
		case "/publicorder/checkVerifyCode": return checkVerifyCode(p);
		case "/publicorder/queryVerifyCode": return codeFields(findCode(p.get("ID"), p.get("verifyCode")));
		case "/publicorder/verifyCodeStatList": return verifyStats(p);
		case "/publicorder/verifyCodeList": return verifyList(p);
		case "/publicorder/storeOrderList": return orderList(p);
		case "/publicorder/storeOrderDetail": return orderDetail(findOrder(p.get("orderID"), p.get("storeID")));
		case "/message/list": return messageList(p);
		case "/message/detail": return messageDetail(p);
		case "/message/clearAll": return clearMessages(p);
		case "/message/bubbleNum": return unreadCount(p);
		case "/store/charger/info": return manager(p);
		default: throw new ApiError(404, "接口不存在");
		}
	}

	// ---- endpoints ----

	private Object login(Map<String, String> p) {
		Map<String, String> user = find(users, "username", p.get("username"));
		if (user == null) {
			throw new ApiError(6012, "用户名不存在");
		}
		if (!user.get("password").equals(p.get("password"))) {
			throw new ApiError(6013, "密码输入有误，请重新输入");
		}
		switch (user.get("status")) {
		case "inactive": throw new ApiError(6010, "该账号未激活");
		case "locked": throw new ApiError(6014, "该账号被锁定");
		case "deleted": throw new ApiError(6015, "该账号已删除");
		default: break;
		}
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("code", "0000");
		r.put("userID", user.get("userID"));
		r.put("name", user.get("name"));
		r.put("storeID", user.get("storeID"));
		r.put("storeName", store(user.get("storeID")).get("name"));
		return r;
	}

	private Object version(Map<String, String> p) {
		String sent = p.getOrDefault("version", "");
		String status = compareVersions(sent, version.get("minimum")) < 0 ? "2"
				: compareVersions(sent, version.get("latest")) < 0 ? "1" : "0";
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("status", status);
		r.put("new_version", version.get("latest"));
		r.put("new_downloadUrl", "http://localhost:" + server.getAddress().getPort() + "/app/download");
		return r;
	}

	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Integer.compare(versionPart(x, i), versionPart(y, i));
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	private static int versionPart(String[] parts, int i) {
		return i < parts.length && parts[i].matches("\\d+") ? Integer.parseInt(parts[i]) : 0;
	}

	private Object checkVerifyCode(Map<String, String> p) {
		Map<String, String> order = findCode(p.get("ID"), p.get("verifyCode"));
		String status = order.get("status");
		if ("5".equals(status) || "6".equals(status) || !value(order, "verifyTime").isEmpty()) {
			throw new ApiError(7003, "该消费码已使用");
		}
		order.put("status", "5");
		order.put("verifyTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
		order.put("verifier", p.getOrDefault("userID", ""));
		return codeFields(order);
	}

	/** The order holding that verify code, which must belong to store storeID. */
	private Map<String, String> findCode(String storeID, String code) {
		Map<String, String> order = code == null || code.isEmpty() ? null : find(orders, "verifyCode", code);
		if (order == null) {
			throw new ApiError(7001, "消费码不存在");
		}
		if (!order.get("storeID").equals(storeID)) {
			throw new ApiError(7002, "该消费码不属于本店");
		}
		return order;
	}

	private static Object codeFields(Map<String, String> o) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("verifyCode", value(o, "verifyCode"));
		r.put("verifyTime", value(o, "verifyTime"));
		r.put("serviceName", value(o, "serviceName"));
		r.put("goodsNum", value(o, "goodsNum"));
		r.put("payment", value(o, "payment"));
		r.put("discountAmount", value(o, "discountAmount"));
		r.put("serviceBeginTime", value(o, "serviceStartTime"));
		r.put("serviceEndTime", value(o, "serviceEndTime"));
		r.put("workerName", value(o, "workerName"));
		r.put("mobileNo", value(o, "mobile"));
		return r;
	}

	/** Verified orders of the user's store, newest verification first. */
	private List<Map<String, String>> verifiedOrders(String userID) {
		Map<String, String> user = find(users, "userID", userID);
		if (user == null) {
			throw new ApiError(7007, "用户不存在");
		}
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<String, String> o : orders) {
			if (o.get("storeID").equals(user.get("storeID")) && !value(o, "verifyTime").isEmpty()) {
				list.add(o);
			}
		}
		list.sort(Comparator.comparing((Map<String, String> o) -> o.get("verifyTime")).reversed());
		return list;
	}

	private Object verifyStats(Map<String, String> p) {
		String start = p.getOrDefault("startTime", "");
		String end = p.getOrDefault("endTime", "");
		Map<String, Map<String, Object>> days = new LinkedHashMap<String, Map<String, Object>>();
		long totalCount = 0;
		long totalPrice = 0;
		for (Map<String, String> o : verifiedOrders(p.get("ID"))) {
			String day = o.get("verifyTime").substring(0, 10);
			if (day.compareTo(start) < 0 || day.compareTo(end) > 0) {
				continue;
			}
			Map<String, Object> row = days.get(day);
			if (row == null) {
				row = new LinkedHashMap<String, Object>();
				row.put("verifyTime", day);
				row.put("orderCount", 0L);
				row.put("allPrice", 0L);
				days.put(day, row);
			}
			long cents = cents(o, "payment");
			row.put("orderCount", (Long) row.get("orderCount") + 1);
			row.put("allPrice", (Long) row.get("allPrice") + cents);
			totalCount++;
			totalPrice += cents;
		}
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("statArray", new ArrayList<Object>(days.values()));
		r.put("totalCount", totalCount);
		r.put("totalPrice", totalPrice);
		return r;
	}

	private Object verifyList(Map<String, String> p) {
		String day = p.getOrDefault("verifyTime", "");
		List<Map<String, String>> matching = new ArrayList<Map<String, String>>();
		for (Map<String, String> o : verifiedOrders(p.get("ID"))) {
			if (o.get("verifyTime").startsWith(day + " ")) {
				matching.add(o);
			}
		}
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, String> o : page(matching, p)) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("verifyCode", value(o, "verifyCode"));
			row.put("verifyTime", value(o, "verifyTime"));
			row.put("serviceName", value(o, "serviceName"));
			row.put("payment", value(o, "payment"));
			rows.add(row);
		}
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("verifyArray", rows);
		r.put("pageCount", pageCount(matching.size(), p));
		return r;
	}

	private Object orderList(Map<String, String> p) {
		String status = p.getOrDefault("orderStatus", "");
		List<Map<String, String>> matching = new ArrayList<Map<String, String>>();
		for (Map<String, String> o : orders) {
			if (o.get("storeID").equals(p.get("storeID")) && o.get("type").equals(p.get("type"))
					&& (status.isEmpty() || status.equals(o.get("status")))) {
				matching.add(o);
			}
		}
		matching.sort(Comparator.comparing((Map<String, String> o) -> value(o, "orderTime")).reversed());
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, String> o : page(matching, p)) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			for (String key : ORDER_LIST_KEYS) {
				row.put(key, value(o, key));
			}
			rows.add(row);
		}
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("orderList", rows);
		r.put("pageCount", pageCount(matching.size(), p));
		r.put("tupleCount", matching.size());
		return r;
	}

	private Map<String, String> findOrder(String orderID, String storeID) {
		Map<String, String> order = find(orders, "ID", orderID);
		if (order == null || (storeID != null && !order.get("storeID").equals(storeID))) {
			throw new ApiError(7004, "订单不存在");
		}
		return order;
	}

	private static Map<String, Object> orderDetail(Map<String, String> o) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("orderID", o.get("ID"));
		for (String key : new String[] {"mobile", "orderTime", "totalPrice", "couponpay", "discountAmount", "payment"}) {
			r.put(key, value(o, key));
		}
		return r;
	}

	private Object messageList(Map<String, String> p) {
		List<Map<String, String>> mine = new ArrayList<Map<String, String>>();
		for (Map<String, String> m : messages) {
			if (m.get("userID").equals(p.get("userID"))) {
				mine.add(m);
			}
		}
		mine.sort(Comparator.comparing((Map<String, String> m) -> m.get("sendTime")).reversed());
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, String> m : mine) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			for (String key : new String[] {"ID", "sendTime", "alert", "isRead", "contentType", "contentId"}) {
				row.put(key, value(m, key));
			}
			rows.add(row);
		}
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("messageList", rows);
		return r;
	}

	private Object messageDetail(Map<String, String> p) {
		Map<String, String> message = find(messages, "ID", p.get("ID"));
		if (message == null || !message.get("userID").equals(p.get("userID"))) {
			throw new ApiError(7005, "消息不存在");
		}
		Map<String, String> o = findOrder(message.get("contentId"), null);
		message.put("isRead", "1");
		Map<String, Object> r = orderDetail(o);
		for (String key : new String[] {"serviceName", "status", "serviceStartTime", "serviceEndTime", "workerName", "verifyCode"}) {
			r.put(key, value(o, key));
		}
		return r;
	}

	private Object clearMessages(Map<String, String> p) {
		messages.removeIf(m -> m.get("userID").equals(p.get("userID")));
		return new LinkedHashMap<String, Object>();
	}

	private Object unreadCount(Map<String, String> p) {
		int num = 0;
		for (Map<String, String> m : messages) {
			if (m.get("userID").equals(p.get("userID")) && "0".equals(m.get("isRead"))) {
				num++;
			}
		}
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("num", num);
		return r;
	}

	private Object manager(Map<String, String> p) {
		Map<String, String> s = store(p.get("storeID"));
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("picture", value(s, "managerPicture"));
		r.put("name", value(s, "managerName"));
		r.put("mobile", value(s, "managerMobile"));
		return r;
	}

	// ---- helpers ----

	private Map<String, String> store(String storeID) {
		Map<String, String> s = find(stores, "ID", storeID);
		if (s == null) {
			throw new ApiError(7006, "门店不存在");
		}
		return s;
	}

	private static Map<String, String> find(List<Map<String, String>> list, String key, String wanted) {
		for (Map<String, String> record : list) {
			if (record.containsKey(key) && record.get(key).equals(wanted)) {
				return record;
			}
		}
		return null;
	}

	private static String value(Map<String, String> record, String key) {
		return record.getOrDefault(key, "");
	}

	private static long cents(Map<String, String> record, String key) {
		String v = value(record, key);
		return v.isEmpty() ? 0 : Long.parseLong(v);
	}

	private static int number(Map<String, String> p, String key, int fallback) {
		String v = p.getOrDefault(key, "");
		return v.matches("\\d+") ? Integer.parseInt(v) : fallback;
	}

	/** pageStart is a page number from 1, pageOffset the page size. */
	private static <T> List<T> page(List<T> all, Map<String, String> p) {
		int size = Math.max(1, number(p, "pageOffset", 10));
		int from = (Math.max(1, number(p, "pageStart", 1)) - 1) * size;
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + size));
	}

	private static int pageCount(int total, Map<String, String> p) {
		int size = Math.max(1, number(p, "pageOffset", 10));
		return (total + size - 1) / size;
	}

	// ---- JSON writer: maps, lists, strings and numbers ----

	private static String json(Object value) {
		StringBuilder sb = new StringBuilder();
		write(sb, value);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object value) {
		if (value instanceof Map) {
			sb.append('{');
			boolean first = true;
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				sb.append(first ? "" : ",");
				first = false;
				write(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (value instanceof List) {
			sb.append('[');
			boolean first = true;
			for (Object item : (List<?>) value) {
				sb.append(first ? "" : ",");
				first = false;
				write(sb, item);
			}
			sb.append(']');
		} else if (value instanceof Number) {
			sb.append(value);
		} else {
			sb.append('"');
			for (char c : String.valueOf(value).toCharArray()) {
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			sb.append('"');
		}
	}
}
