// Stand-in for the marketplace's signed JSON API, which can't be had here: a small HTTP server
// on 127.0.0.1 that serves every request the app makes from its own data file (api-data.json
// beside this file), checks each request's signature as Util.sign makes it, pages lists by 20,
// keeps what is posted for as long as it runs, and draws each user's avatar in the user's colour.
package apistub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class ApiServer implements HttpHandler {

	static final int PAGE = 20;

	private final HttpServer server;
	private final JSONObject data;
	private final String base;
	private int nextId = 10000;

	/** Starts a server with a fresh copy of the data file on a free port of 127.0.0.1. */
	public static ApiServer start() throws Exception {
		return new ApiServer();
	}

	private ApiServer() throws Exception {
		File file = new File(System.getProperty("user.dir"), "stubs/apistub/api-data.json");
		data = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.setExecutor(Executors.newCachedThreadPool());
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		server.start();
	}

	/** The address to put in Util.URL_BASE. */
	public String base() {
		return base;
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getRawPath().substring(1);
			if (path.startsWith("avatars/")) {
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(avatar(path.substring(8).replace(".png", "")), "png", png);
				reply(exchange, 200, "image/png", png.toByteArray());
				return;
			}
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String query = exchange.getRequestURI().getRawQuery();
			JSONObject user = signedUser(exchange, path + (query == null ? "" : "?" + query), body);
			if (user == null) {
				json(exchange, 401, new JSONObject().put("error", "Неверная подпись запроса"));
				return;
			}
			Object answer;
			synchronized (this) {
				answer = route(exchange.getRequestMethod(), path.split("/"), query, body, user);
			}
			if (answer == null)
				json(exchange, 404, new JSONObject().put("error", "Не найдено"));
			else
				json(exchange, 200, answer);
		} catch (Exception e) {
			e.printStackTrace();
			reply(exchange, 500, "application/json", "{\"error\":\"server\"}".getBytes(StandardCharsets.UTF_8));
		}
	}

	private Object route(String method, String[] p, String query, String body, JSONObject user) throws Exception {
		boolean post = method.equals("POST");
		int page = query != null && query.startsWith("page=") ? Integer.parseInt(query.substring(5)) : 1;
		if (p[0].equals("profiles") && p.length == 2 && !post) {
			JSONObject who = p[1].equals("me") ? user : find("users", "login", p[1]);
			return who == null ? null : profile(who);
		}
		if (p[0].equals("profiles") && p.length == 3 && post && find("users", "login", p[1]) != null) {
			JSONObject thread = new JSONObject().put("thread_id", String.valueOf(nextId++)).put("subject", "Личное сообщение")
					.put("between", new JSONArray().put(user.getString("login")).put(p[1])).put("is_unread", false)
					.put("messages", new JSONArray());
			JSONArray threads = new JSONArray().put(thread);
			for (JSONObject other : list("threads"))
				threads.put(other);
			data.put("threads", threads);
			addMessage(thread, user, body);
			return new JSONObject().put("thread_id", thread.getString("thread_id"));
		}
		if (p[0].equals("my") && p.length == 2 && p[1].equals("feed") && !post) {
			JSONArray feed = new JSONArray();
			for (JSONObject item : list("feed")) {
				JSONObject out = new JSONObject().put("from", from(item.getString("from")))
						.put("time_millis", System.currentTimeMillis() - item.getLong("minutes_ago") * 60000)
						.put("message", item.getString("message")).put("is_new", item.getBoolean("is_new"));
				if (item.has("project_id"))
					out.put("related", new JSONObject().put("project_id", item.getString("project_id")));
				feed.put(out);
			}
			return feed;
		}
		if (p[0].equals("threads") && p.length == 1 && !post) {
			JSONArray threads = new JSONArray();
			for (JSONObject thread : list("threads")) {
				if (!takesPart(thread, user))
					continue;
				String other = partner(thread, user.getString("login"));
				JSONArray messages = thread.getJSONArray("messages");
				threads.put(new JSONObject().put("thread_id", thread.getString("thread_id")).put("subject", thread.getString("subject"))
						.put("is_unread", thread.getBoolean("is_unread")).put("from", from(other))
						.put("last_post_time", messages.getJSONObject(messages.length() - 1).getString("post_time")));
			}
			return page(threads, page);
		}
		if (p[0].equals("threads") && p.length == 2) {
			JSONObject thread = find("threads", "thread_id", p[1]);
			if (thread == null || !takesPart(thread, user))
				return null;
			if (post)
				return addMessage(thread, user, body);
			thread.put("is_unread", false);
			JSONArray messages = new JSONArray();
			for (int i = 0; i < thread.getJSONArray("messages").length(); i++) {
				JSONObject m = thread.getJSONArray("messages").getJSONObject(i);
				String to = partner(thread, m.getString("from"));
				messages.put(new JSONObject().put("from", from(m.getString("from"))).put("to", from(to))
						.put("message_html", m.getString("text")).put("post_time", m.getString("post_time")));
			}
			return messages;
		}
		if (p[0].equals("projects") && p.length == 1 && !post) {
			JSONArray projects = new JSONArray();
			for (JSONObject project : list("projects"))
				projects.put(project(project));
			return page(projects, page);
		}
		if (p[0].equals("projects") && p.length >= 2) {
			JSONObject project = find("projects", "project_id", p[1]);
			if (project == null)
				return null;
			if (p.length == 2 && !post)
				return project(project);
			if (p.length == 2) {
				JSONObject bid = new JSONObject(body);
				JSONObject stored = new JSONObject().put("bid_id", String.valueOf(nextId++)).put("from", user.getString("login"))
						.put("amount", bid.get("amount").toString()).put("currency_code", bid.getString("currency_code"))
						.put("days_to_deliver", bid.get("days_to_deliver").toString()).put("comment", bid.getString("comment"))
						.put("is_safe_project", bid.getInt("is_safe_project")).put("publication_time", now());
				project.getJSONArray("bids").put(stored);
				return new JSONObject().put("bid_id", stored.getString("bid_id"));
			}
			if (p.length == 3 && p[2].equals("bids") && !post) {
				JSONArray bids = new JSONArray();
				for (int i = 0; i < project.getJSONArray("bids").length(); i++) {
					JSONObject bid = new JSONObject(project.getJSONArray("bids").getJSONObject(i).toString());
					bids.put(bid.put("from", from(bid.getString("from"))));
				}
				return bids;
			}
		}
		return null;
	}

	/** The user whose token signs the request, or null when the signature doesn't match. */
	private JSONObject signedUser(HttpExchange exchange, String pathAndQuery, String body) throws Exception {
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header == null || !header.startsWith("Basic "))
			return null;
		String credentials = new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8);
		int colon = credentials.indexOf(':');
		if (colon < 0)
			return null;
		JSONObject user = find("users", "token", credentials.substring(0, colon));
		if (user == null)
			return null;
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(user.getString("secret").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		byte[] expected = mac.doFinal((base + pathAndQuery + exchange.getRequestMethod() + body).getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(expected).equals(credentials.substring(colon + 1)) ? user : null;
	}

	private static boolean takesPart(JSONObject thread, JSONObject user) throws Exception {
		JSONArray between = thread.getJSONArray("between");
		return between.getString(0).equals(user.getString("login")) || between.getString(1).equals(user.getString("login"));
	}

	/** The other one of the thread's two users. */
	private static String partner(JSONObject thread, String login) throws Exception {
		JSONArray between = thread.getJSONArray("between");
		return between.getString(0).equals(login) ? between.getString(1) : between.getString(0);
	}

	private JSONObject addMessage(JSONObject thread, JSONObject user, String body) throws Exception {
		JSONObject message = new JSONObject().put("from", user.getString("login"))
				.put("text", new JSONObject(body).getString("message")).put("post_time", now());
		thread.getJSONArray("messages").put(message);
		return message;
	}

	private JSONObject profile(JSONObject user) throws Exception {
		JSONObject out = new JSONObject(user.toString());
		out.remove("token");
		out.remove("secret");
		out.remove("color");
		return out.put("avatar", base + "avatars/" + user.getString("login") + ".png")
				.put("url_private_message", base + "profiles/" + user.getString("login") + "/message");
	}

	private JSONObject from(String login) throws Exception {
		JSONObject user = find("users", "login", login);
		return new JSONObject().put("login", login).put("profile_id", user.getString("profile_id"))
				.put("fname", user.getString("fname")).put("sname", user.getString("sname"))
				.put("avatar", base + "avatars/" + login + ".png");
	}

	private JSONObject project(JSONObject project) throws Exception {
		JSONObject out = new JSONObject(project.toString());
		out.remove("bids");
		out.remove("days_left");
		long expire = System.currentTimeMillis() + (project.getLong("days_left") * 24 + 5) * 3600000L;
		return out.put("from", from(project.getString("from"))).put("expire_time", format(new Date(expire)));
	}

	private BufferedImage avatar(String login) throws Exception {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int color = Integer.parseInt(find("users", "login", login).getString("color"), 16);
		for (int x = 0; x < 64; x++)
			for (int y = 0; y < 64; y++)
				image.setRGB(x, y, color);
		return image;
	}

	private JSONArray page(JSONArray all, int page) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = (page - 1) * PAGE; i >= 0 && i < Math.min(all.length(), page * PAGE); i++)
			out.put(all.get(i));
		return out;
	}

	private Iterable<JSONObject> list(String name) throws Exception {
		java.util.List<JSONObject> out = new java.util.ArrayList<JSONObject>();
		JSONArray array = data.getJSONArray(name);
		for (int i = 0; i < array.length(); i++)
			out.add(array.getJSONObject(i));
		return out;
	}

	private JSONObject find(String list, String key, String value) throws Exception {
		for (JSONObject item : list(list))
			if (item.getString(key).equals(value))
				return item;
		return null;
	}

	private static String now() {
		return format(new Date());
	}

	private static String format(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(date);
	}

	private void json(HttpExchange exchange, int status, Object answer) throws IOException {
		reply(exchange, status, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void reply(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
