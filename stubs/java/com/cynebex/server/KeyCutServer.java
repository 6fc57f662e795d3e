/*
 * Stand-in for the app's server, which cannot be had here: a small local replacement on the JDK's
 * com.sun.net.httpserver that serves the 18 paths common/NetworkUtilities posts to, worked out from
 * what the app sends and what its callers read. Everything is kept in memory. It sends no SMS or
 * mail: OTPs and messages are written to its log (standard output). Partner services and card
 * balances come from stubs/keycut-server-data.json. Every JSON answer is HTTP 200 with
 * {code, msg[, data]}, because NetworkUtilities hands a body to its caller only on HTTP 200.
 *
 * Run (from the project folder), then start the app with -Dkeycut.api.url=http://localhost:8080 :
 *   java -cp ~/.m2/repository/com/google/code/gson/gson/2.13.2/gson-2.13.2.jar \
 *        stubs/java/com/cynebex/server/KeyCutServer.java 8080 [data file]
 * Tests: KeyCutServer server = KeyCutServer.start(0); server.port(); ... server.stop();
 */
package com.cynebex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public final class KeyCutServer {

	private static final String DATA_FILE = "stubs/keycut-server-data.json";
	private static final String[] PATHS = { "/register", "/auth", "/mobverify", "/emailverify",
			"/resendmobverifycode", "/resendemailverifycode", "/temp/skipregister", "/getservices",
			"/serviceclicked", "/getdgcardbalance", "/user/oneclickpay", "/temp/sos", "/temp/trackme",
			"/temp/sendsms", "/temp/sosstop", "/temp/trackmestop", "/temp/loguseractivity",
			"/temp/updatelocation" };

	private static final class Account {
		String userid, name, email, mobile, dob, sex, pswd, refby, facebookId, requestkey, mobileOtp, emailOtp;
		boolean mobileVerified, emailVerified;
	}

	private static final class Track {
		String key, kind, owner;
		boolean active = true;
		final List<String> positions = new ArrayList<>();
	}

	private final HttpServer http;
	private final JsonObject data;
	private final SecureRandom random = new SecureRandom();
	private final List<Account> accounts = new ArrayList<>();
	/** token -> {userid, loginid} of each sign-in. */
	private final Map<String, String[]> sessions = new HashMap<>();
	/** device (or email) -> the guest registration last sent for it. */
	private final Map<String, JsonObject> guests = new HashMap<>();
	private final Map<String, Track> tracks = new LinkedHashMap<>();
	private final List<String> records = new ArrayList<>();
	private final Set<String> paid = new HashSet<>();
	private int logins;

	private KeyCutServer(int port, Path dataFile) throws IOException {
		data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
		http = HttpServer.create(new InetSocketAddress(port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts the server on the port (0 = a free one), with the data file of stubs/. */
	public static KeyCutServer start(int port) throws IOException {
		return new KeyCutServer(port, Paths.get(DATA_FILE));
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** The OTP last made for a mobile number or email address and not yet used, or null. */
	public synchronized String otpFor(String mobileOrEmail) {
		Account a = byMobile(mobileOrEmail);
		if (a != null) return a.mobileOtp;
		a = byEmail(mobileOrEmail);
		return a == null ? null : a.emailOtp;
	}

	/** What the server acted on so far (messages "sent", clicks, activities, positions), oldest first. */
	public synchronized List<String> records() {
		return new ArrayList<>(records);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		KeyCutServer server = new KeyCutServer(port, Paths.get(args.length > 1 ? args[1] : DATA_FILE));
		server.log("listening on http://localhost:" + server.port() + " (start the app with -Dkeycut.api.url=http://localhost:" + server.port() + ")");
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			if (ex.getRequestMethod().equals("GET") && path.contains("/track/")) {
				Track t = tracks.get(path.substring(path.lastIndexOf('/') + 1));
				if (t == null) {
					send(ex, 404, "text/plain", "No such tracking link".getBytes(StandardCharsets.UTF_8));
					return;
				}
				StringBuilder page = new StringBuilder(t.kind + (t.active ? " (live)" : " (ended)") + "\n");
				for (String p : t.positions) page.append("https://maps.google.com/?q=").append(p).append('\n');
				send(ex, 200, "text/plain; charset=utf-8", page.toString().getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (ex.getRequestMethod().equals("GET") && path.contains("/img/")) {
				JsonObject s = service(path.substring(path.lastIndexOf('/') + 1).replace(".png", ""));
				if (s == null) {
					send(ex, 404, "text/plain", "No such image".getBytes(StandardCharsets.UTF_8));
					return;
				}
				send(ex, 200, "image/png", image(str(s, "name")));
				return;
			}
			for (String route : PATHS) {
				if (path.endsWith(route) && ex.getRequestMethod().equals("POST")) {
					String base = "http://" + ex.getRequestHeaders().getFirst("Host") + path.substring(0, path.length() - route.length());
					JsonObject req = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
					JsonObject res = answer(route, req, base);
					log(route + " -> " + res.get("code").getAsString() + " " + res.get("msg").getAsString());
					send(ex, 200, "application/json; charset=utf-8", res.toString().getBytes(StandardCharsets.UTF_8));
					return;
				}
			}
			send(ex, 404, "text/plain", ("No such path " + path).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			log(path + " -> bad request: " + e);
			send(ex, 400, "text/plain", ("Bad request: " + e.getMessage()).getBytes(StandardCharsets.UTF_8));
		}
	}

	private JsonObject answer(String route, JsonObject req, String base) {
		switch (route) {
		case "/register":
			return register(req);
		case "/auth":
			return signin(req);
		case "/mobverify":
			return verify(req, true);
		case "/emailverify":
			return verify(req, false);
		case "/resendmobverifycode":
			return resend(req, true);
		case "/resendemailverifycode":
			return resend(req, false);
		case "/temp/skipregister":
			return skip(req);
		case "/getservices":
			return services(base);
		case "/serviceclicked":
			return serviceClicked(req, base);
		case "/getdgcardbalance":
			return cardBalance(req);
		case "/user/oneclickpay":
			return pay(req);
		case "/temp/sos":
			return startTrack(req, "SOS", base);
		case "/temp/trackme":
			return startTrack(req, "Walk with me", base);
		case "/temp/sosstop":
			return stopTrack(req, "SOS");
		case "/temp/trackmestop":
			return stopTrack(req, "Walk with me");
		case "/temp/sendsms":
			int n = deliver(obj(req, "extra"), null);
			return n == 0 ? reply("400", "No message or no contacts to send it to") : reply("200", "Message sent to " + n + " contact(s)");
		case "/temp/loguseractivity":
			if (str(req, "action") == null) return reply("400", "No action to log");
			record("activity of " + owner(req) + ": " + str(req, "action") + " at " + orNow(str(req, "dateTime")));
			return reply("200", "Activity logged");
		default:
			return updateLocation(req);
		}
	}

	// ---- accounts ----

	private JsonObject register(JsonObject req) {
		JsonObject p = obj(req, "user_profile");
		if (p == null) return reply("400", "The user profile is missing");
		if (p.has("social_connected") && p.get("social_connected").getAsBoolean()) return facebook(p);
		String mobile = str(p, "mobile"), email = mail(str(p, "email")), pswd = str(req, "pswd");
		if (mobile == null || pswd == null) return reply("400", "A mobile number and a password are needed");
		Account a = byMobile(mobile);
		if (a != null && a.mobileVerified) return reply("409", "This mobile number is already registered, please sign in");
		Account other = email == null ? null : byEmail(email);
		if (other != null && other != a) return reply("409", "This email address is already registered");
		boolean again = a != null;
		if (!again) {
			a = newAccount();
			a.requestkey = hex(8);
		}
		a.name = str(p, "full_name");
		a.email = email;
		a.mobile = mobile;
		a.dob = str(p, "dob");
		a.sex = str(p, "sex");
		a.pswd = pswd;
		a.refby = str(req, "refby_code");
		a.mobileOtp = otp(mobile);
		a.emailOtp = email == null ? null : otp(email);
		a.emailVerified = false;
		if (again) return reply("302", "You registered before: enter the OTP sent to " + mobile);
		JsonObject d = new JsonObject();
		d.addProperty("requestkey", a.requestkey);
		return reply("200", "Registered: enter the OTP sent to " + mobile, d);
	}

	/** The Facebook sign-in of EnterActivity, which takes "000" as success. */
	private JsonObject facebook(JsonObject p) {
		JsonObject s = obj(p, "socialdata");
		String fbId = s == null ? null : str(s, "user_id");
		if (fbId == null) return reply("400", "The Facebook account is missing");
		String mobile = str(p, "mobile"), email = mail(str(p, "email"));
		Account a = null;
		for (Account x : accounts) if (fbId.equals(x.facebookId)) a = x;
		if (a == null && mobile != null) a = byMobile(mobile);
		if (a == null && email != null) a = byEmail(email);
		boolean linked = a != null;
		if (!linked) a = newAccount();
		a.facebookId = fbId;
		if (a.name == null) a.name = str(p, "full_name");
		if (a.email == null) a.email = email;
		if (a.mobile == null) a.mobile = mobile;
		if (a.dob == null) a.dob = str(s, "dob");
		if (a.sex == null) a.sex = str(s, "sex");
		JsonObject d = new JsonObject();
		String[] known = { "userId", a.userid, "fullName", a.name, "email", a.email, "mobile", a.mobile, "dob", a.dob, "sex", a.sex };
		for (int i = 0; i < known.length; i += 2) if (known[i + 1] != null) d.addProperty(known[i], known[i + 1]);
		d.addProperty("verified", a.mobileVerified ? 1 : 0);
		d.addProperty("createPswd", a.pswd == null);
		return reply("000", (linked ? "Welcome back, " : "Welcome, ") + a.name, d);
	}

	private JsonObject signin(JsonObject req) {
		String uname = str(req, "uname");
		Account a = uname == null ? null : byMobile(uname) != null ? byMobile(uname) : byEmail(uname);
		if (a == null || a.pswd == null || !a.pswd.equals(str(req, "pswd"))) return reply("304", "Wrong username or password");
		if (!a.mobileVerified) {
			if (a.mobileOtp == null) a.mobileOtp = otp(a.mobile);
			else log("mobile OTP for " + a.mobile + ": " + a.mobileOtp);
			return reply("302", "Your mobile number is not verified yet: enter the OTP sent to " + a.mobile);
		}
		return reply("200", "Welcome, " + a.name, session(a));
	}

	private JsonObject verify(JsonObject req, boolean mobile) {
		String who = str(req, mobile ? "mobile" : "email");
		Account a = who == null ? null : mobile ? byMobile(who) : byEmail(who);
		if (a == null) return reply("404", (who == null ? "Nothing" : who) + " is not registered");
		String key = str(req, "req_key");
		if (key != null && !key.equals(a.requestkey)) return reply("401", "This request is out of date, please sign up again");
		String sent = mobile ? a.mobileOtp : a.emailOtp, otp = str(req, "otp");
		if (sent == null) return reply("401", "No OTP is waiting for " + who + ", please ask for a new one");
		if (otp == null || !sent.equals(otp.trim())) return reply("401", "Wrong OTP");
		if (mobile) {
			a.mobileVerified = true;
			a.mobileOtp = null;
		} else {
			a.emailVerified = true;
			a.emailOtp = null;
		}
		return reply("200", (mobile ? "Mobile number " : "Email address ") + who + " verified", session(a));
	}

	private JsonObject resend(JsonObject req, boolean mobile) {
		String who = str(req, mobile ? "mobile" : "email");
		Account a = who == null ? null : mobile ? byMobile(who) : byEmail(who);
		if (a == null) return reply("404", (who == null ? "Nothing" : who) + " is not registered");
		String key = str(req, "req_key");
		if (key != null && !key.equals(a.requestkey)) return reply("401", "This request is out of date, please sign up again");
		if (mobile ? a.mobileVerified : a.emailVerified) return reply("409", who + " is already verified");
		if (mobile) a.mobileOtp = otp(who);
		else a.emailOtp = otp(who);
		return reply("200", "A new OTP has been sent to " + who);
	}

	/** The anonymous registration of KeyCutActivity, which takes "000" (new) and "114" (known) as success. */
	private JsonObject skip(JsonObject req) {
		JsonObject d = obj(req, "device"), p = obj(req, "user_profile");
		String key = d == null ? null : str(d, "dev_uid");
		if (key == null && d != null) key = str(d, "push_key");
		if (key == null && p != null) key = mail(str(p, "email"));
		if (key != null && guests.containsKey(key)) {
			guests.put(key, req);
			return reply("114", "This device is already registered; its details are updated");
		}
		String id = "guest" + (guests.size() + 1);
		guests.put(key == null ? id : key, req);
		log("guest registration " + id + " for " + (key == null ? "a device without id" : key));
		return reply("000", "Registered as " + id);
	}

	// ---- SOS and walk with me ----

	private JsonObject startTrack(JsonObject req, String kind, String base) {
		String owner = owner(req);
		Track t = activeTrack(owner, kind);
		if (t == null) {
			t = new Track();
			t.key = hex(8);
			t.kind = kind;
			t.owner = owner;
			tracks.put(t.key, t);
		}
		if (str(req, "location") != null) t.positions.add(str(req, "location"));
		String url = base + "/track/" + t.key;
		deliver(obj(req, "extra"), url);
		JsonObject d = new JsonObject();
		d.addProperty("track_key", t.key);
		d.addProperty("trackurl", url);
		return reply("200", kind + " started", d);
	}

	private JsonObject stopTrack(JsonObject req, String kind) {
		Track t = activeTrack(owner(req), kind);
		if (t == null) return reply("200", "No " + kind + " was running");
		t.active = false;
		deliver(obj(req, "extra"), null);
		return reply("200", kind + " stopped");
	}

	private JsonObject updateLocation(JsonObject req) {
		Track t = str(req, "track_key") == null ? null : tracks.get(str(req, "track_key"));
		if (t == null) return reply("404", "Unknown track key");
		if (!t.active) return reply("410", "This " + t.kind + " has ended");
		if (str(req, "location") == null) return reply("400", "No location");
		t.positions.add(str(req, "location"));
		record("position of " + t.key + ": " + str(req, "location") + " at " + orNow(str(req, "dateTime")));
		return reply("200", "Location updated");
	}

	private Track activeTrack(String owner, String kind) {
		for (Track t : tracks.values()) if (t.active && t.owner.equals(owner) && t.kind.equals(kind)) return t;
		return null;
	}

	/** "Sends" extra.message to each of extra.reciepentlist (writes it to the log), with ${url} filled in. */
	private int deliver(JsonObject extra, String url) {
		String msg = extra == null ? null : str(extra, "message");
		JsonArray to = extra != null && extra.has("reciepentlist") && extra.get("reciepentlist").isJsonArray() ? extra.getAsJsonArray("reciepentlist") : null;
		if (msg == null || to == null) return 0;
		if (url != null) msg = msg.replace("${url}", url);
		for (JsonElement n : to) {
			record("SMS to " + n.getAsString() + ": " + msg);
		}
		return to.size();
	}

	// ---- services, cards, payment ----

	private JsonObject services(String base) {
		JsonArray list = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("services")) {
			JsonObject s = e.getAsJsonObject().deepCopy();
			s.remove("content");
			s.addProperty("img_url", base + "/img/" + str(s, "msserviceid") + ".png");
			list.add(s);
		}
		return reply("200", list.size() + " services", list);
	}

	private JsonObject serviceClicked(JsonObject req, String base) {
		JsonObject r = obj(req, "serviceRequest");
		String id = r == null ? null : str(r, "serviceID");
		JsonObject s = id == null ? null : service(id);
		if (s == null) return reply("404", "No such service");
		record("service " + id + " clicked by " + owner(req));
		JsonObject d = s.getAsJsonObject("content").deepCopy();
		if ("1".equals(str(d, "type"))) d.getAsJsonObject("content").addProperty("large_image", base + "/img/" + id + ".png");
		return reply("200", str(s, "name"), d);
	}

	private JsonObject cardBalance(JsonObject req) {
		JsonObject d = obj(req, "data");
		String id = d == null ? null : str(d, "dgcardid");
		for (JsonElement e : data.getAsJsonArray("cards")) {
			if (e.getAsJsonObject().get("dgcardid").getAsString().equals(id)) {
				JsonObject b = new JsonObject();
				b.addProperty("balance", str(e.getAsJsonObject(), "balance"));
				return reply("200", "Balance of card " + id, b);
			}
		}
		return reply("404", "Unknown card");
	}

	private JsonObject pay(JsonObject req) {
		JsonObject auth = obj(req, "auth");
		String[] s = auth == null || str(auth, "token") == null ? null : sessions.get(str(auth, "token"));
		if (s == null || !s[0].equals(str(auth, "userid")) || !s[1].equals(str(auth, "loginid"))) return reply("401", "Please sign in again to pay");
		String xref = str(req, "xref_code");
		if (xref == null || xref.equals("NA")) return reply("400", "No payment is waiting");
		// This does less than a real payment: only the xref_code is remembered, so a repeated code
		// gets 409, and no amount, card or balance is read or changed.
		if (!paid.add(xref)) return reply("409", "Payment " + xref + " was already made");
		log("payment " + xref + " by user " + s[0]);
		return reply("200", "Payment " + xref + " done");
	}

	// ---- helpers ----

	private Account newAccount() {
		Account a = new Account();
		a.userid = String.valueOf(1000 + accounts.size() + 1);
		accounts.add(a);
		return a;
	}

	private Account byMobile(String mobile) {
		for (Account a : accounts) if (mobile != null && mobile.equals(a.mobile)) return a;
		return null;
	}

	private Account byEmail(String email) {
		for (Account a : accounts) if (email != null && email.equalsIgnoreCase(a.email)) return a;
		return null;
	}

	private JsonObject session(Account a) {
		String token = hex(16), loginid = String.valueOf(++logins);
		sessions.put(token, new String[] { a.userid, loginid });
		JsonObject d = new JsonObject();
		if (a.name != null) d.addProperty("name", a.name);
		d.addProperty("token", token);
		d.addProperty("userid", a.userid);
		d.addProperty("loginid", loginid);
		return d;
	}

	/** Makes a 6-digit OTP and writes it to the log, as the SMS or mail that would carry it. */
	private String otp(String to) {
		String otp = String.format("%06d", random.nextInt(1000000));
		log((to.contains("@") ? "email" : "mobile") + " OTP for " + to + ": " + otp);
		return otp;
	}

	/** Who a track, click or activity belongs to: the user id, else the device, else the email. */
	private static String owner(JsonObject req) {
		JsonObject p = obj(req, "user_profile"), d = obj(req, "device");
		if (p != null && str(p, "user_id") != null) return str(p, "user_id");
		if (d != null && str(d, "dev_uid") != null) return str(d, "dev_uid");
		if (d != null && str(d, "push_key") != null) return str(d, "push_key");
		if (p != null && mail(str(p, "email")) != null) return str(p, "email");
		return "guest";
	}

	private JsonObject service(String id) {
		for (JsonElement e : data.getAsJsonArray("services"))
			if (e.getAsJsonObject().get("msserviceid").getAsString().equals(id)) return e.getAsJsonObject();
		return null;
	}

	/** A square in a colour of the service's name, as its image. */
	private static byte[] image(String name) {
		BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		Color c = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.6f, 0.85f);
		for (int x = 0; x < 96; x++) for (int y = 0; y < 96; y++) img.setRGB(x, y, c.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	private String hex(int bytes) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bytes; i++) sb.append(String.format("%02x", random.nextInt(256)));
		return sb.toString();
	}

	private static JsonObject reply(String code, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("msg", msg);
		return o;
	}

	private static JsonObject reply(String code, String msg, JsonElement data) {
		JsonObject o = reply(code, msg);
		o.add("data", data);
		return o;
	}

	private static JsonObject obj(JsonObject o, String key) {
		return o.has(key) && o.get(key).isJsonObject() ? o.getAsJsonObject(key) : null;
	}

	private static String str(JsonObject o, String key) {
		return o != null && o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : null;
	}

	/** An email address, or null for the blank and "NA" the app sends when it has none. */
	private static String mail(String email) {
		return email == null || email.trim().isEmpty() || email.trim().equalsIgnoreCase("NA") ? null : email.trim();
	}

	private static String orNow(String time) {
		return time != null ? time : LocalDateTime.now().withNano(0).toString();
	}

	/** Keeps what the server would have acted on (messages, clicks, activities, positions) and logs it. */
	private void record(String line) {
		records.add(line);
		log(line);
	}

	private void log(String line) {
		System.out.println("[keycut-server " + LocalDateTime.now().withNano(0) + "] " + line);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
