/*
 * Stand-in for the conference server the app talks to (no such server can be had here): a small
 * JSON-RPC service on 127.0.0.1, built on the JDK's com.sun.net.httpserver.
 *
 *   ConferenceServer PORT DATA_FILE [SCHEMA_FILE]
 *
 * DATA_FILE is the conference's data, in the shape downloadDeltaDB answers: each table's name to
 * its rows, and "vintage", the time (epoch seconds) the rows were last changed. Keys of a row that
 * begin with "_" are the server's own and are never sent: "_password" (attendees' and snap events'
 * passwords) and "_vintage" (the row's own change time). SCHEMA_FILE (src/main/db/ConferenceDB.sql
 * by default) says which tables and columns the app's conference database has; only those are
 * sent, and the full-database download is made from it and the data with the sqlite3 tool.
 *
 * A POST with a JSON-RPC body {"id", "method", "params"} is answered {"id", "result", "error"}; a
 * POST with an empty body, whatever its path, is the full-database download (a gzip SQLite file
 * with a Last-Modified header); a POST to /upload/... takes a photo, one to /analytics... an
 * analytics event; a GET of /documents/<id> gives that document as text, /web/index.html the
 * event's website, /game/rules the game's rules and leaderboard. A photo POSTed to an address that
 * contributePhoto handed out (/upload/gallery/...) joins the gallery, approved: a Photos row whose
 * image is served at /gallery/<photoId>. /twitter/ stands in for Twitter's service (the one the
 * app reaches through twitter4j): its OAuth 1.0a sign-in approves every request (signatures are
 * not checked), and GET 1.1/search/tweets.json, for a token it issued, gives the data's Tweets
 * rows (id, text, screenName, name, createdAt in epoch seconds) that hold any of the query's
 * terms, newest first. /lumi/ stands in for the live-poll service: a POST of a participant
 * ({"qmUserId", "firstName", "lastName"}) to /lumi/login answers with a session cookie, and a GET
 * of /lumi/poll/<sessionId> with that cookie gives the page of the poll whose LivePolls row has
 * that sessionId. A request for /events/<appID>/application.xml gives that snap event's
 * configuration: the file its SnapEvents row names under "_configuration" (relative to the working
 * directory, like SCHEMA_FILE). Logins, tokens and what the app sends that the app reads back
 * (messages, schedules, leads, contacts, meetings, speakouts, survey answers, settings and
 * profiles, check-ins) are kept in memory while the server runs; posts, e-mails, push
 * registrations, error logs and analytics are answered and not kept.
 */
package conferenceserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConferenceServer implements HttpHandler {

	private final File mSchemaFile;
	private final Map<String, List<String>> mSchema;
	private final Map<String, List<JSONObject>> mTables = new LinkedHashMap<String, List<JSONObject>>();
	/** The server's clock: epoch seconds, one step further at least for each change. */
	private long mClock;
	private HttpServer mHttpServer;

	private final Map<String, String> mTokens = new HashMap<String, String>();
	private final Map<String, Set<String>> mSchedules = new HashMap<String, Set<String>>();
	private final Map<String, Set<String>> mLeads = new HashMap<String, Set<String>>();
	private final Map<String, Set<String>> mContacts = new HashMap<String, Set<String>>();
	private final List<JSONObject> mMessages = new ArrayList<JSONObject>();
	private final List<JSONObject> mMeetings = new ArrayList<JSONObject>();
	private final List<JSONObject> mMeetingLinks = new ArrayList<JSONObject>();
	private final List<JSONObject> mSpeakOuts = new ArrayList<JSONObject>();
	private final List<JSONObject> mSurveyAnswers = new ArrayList<JSONObject>();
	private final List<JSONObject> mCheckIns = new ArrayList<JSONObject>();
	private final List<JSONObject> mReceived = new ArrayList<JSONObject>();
	/** The live-poll sessions: each session cookie's value to the participant who logged in. */
	private final Map<String, JSONObject> mPollSessions = new HashMap<String, JSONObject>();
	private final Map<String, byte[]> mPhotos = new HashMap<String, byte[]>();
	/** Twitter sign-in: request tokens to their callbacks and verifiers, and the access tokens issued. */
	private final Map<String, String> mTwitterCallbacks = new HashMap<String, String>();
	private final Map<String, String> mTwitterVerifiers = new HashMap<String, String>();
	private final Set<String> mTwitterAccessTokens = new LinkedHashSet<String>();

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: ConferenceServer PORT DATA_FILE [SCHEMA_FILE]");
			System.exit(2);
		}
		ConferenceServer server = new ConferenceServer(new File(args[1]),
				new File(args.length > 2 ? args[2] : "src/main/db/ConferenceDB.sql"));
		server.start(Integer.parseInt(args[0]));
		System.out.println("Conference server on http://127.0.0.1:" + server.getPort());
	}

	public ConferenceServer(File dataFile, File schemaFile) throws IOException, JSONException {
		mSchemaFile = schemaFile.getAbsoluteFile();
		mSchema = readSchema();
		JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
		long vintage = data.optLong("vintage", dataFile.lastModified() / 1000);
		mClock = vintage;
		for (Iterator<String> keys = data.keys(); keys.hasNext();) {
			String table = keys.next();
			JSONArray rows = data.optJSONArray(table);
			if (rows == null) {
				continue;
			}
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				if (!row.has("_vintage")) {
					row.put("_vintage", vintage);
				}
				mClock = Math.max(mClock, row.getLong("_vintage"));
				list.add(row);
			}
			mTables.put(table, list);
		}
		for (JSONObject link : rows("AttendeeEventLinks")) {
			set(mSchedules, link.getString("attendeeId")).add(link.getString("eventId"));
		}
		mSpeakOuts.addAll(rows("SpeakOuts"));
	}

	public void start(int port) throws IOException {
		mHttpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mHttpServer.createContext("/", this);
		mHttpServer.start();
	}

	public void stop() {
		mHttpServer.stop(0);
	}

	public int getPort() {
		return mHttpServer.getAddress().getPort();
	}

	/**
	 * Every JSON-RPC request received so far, in order.
	 */
	public synchronized List<JSONObject> received() {
		return new ArrayList<JSONObject>(mReceived);
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		try {
			byte[] body = readAll(exchange.getRequestBody());
			String path = exchange.getRequestURI().getPath();
			if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/documents/")) {
				JSONObject document = find(rows("Documents"), "documentId", path.substring("/documents/".length()));
				if (document == null) {
					respond(exchange, 404, "text/plain", "No such document".getBytes(StandardCharsets.UTF_8));
				} else {
					String text = document.optString("title") + "\n\n" + document.optString("description") + "\n";
					respond(exchange, 200, "text/plain", text.getBytes(StandardCharsets.UTF_8));
				}
			} else if (path.equals("/web/index.html")) {
				respond(exchange, 200, "text/html", WEBSITE.getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/lumi/")) {
				livePoll(exchange, path, body);
			} else if (path.startsWith("/analytics")) {
				respond(exchange, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/upload/")) {
				if (path.startsWith("/upload/gallery/")) {
					addPhoto(path.split("/")[3], body, "http://" + exchange.getRequestHeaders().getFirst("Host"));
				}
				respond(exchange, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/gallery/")) {
				byte[] photo = mPhotos.get(path.substring("/gallery/".length()));
				respond(exchange, photo == null ? 404 : 200, "image/jpeg", photo == null ? new byte[0] : photo);
			} else if (path.equals("/game/rules")) {
				respond(exchange, 200, "text/html", gamePage().getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/twitter/")) {
				twitter(exchange, path.substring("/twitter/".length()), new String(body, StandardCharsets.UTF_8));
			} else if (path.startsWith("/events/") && path.endsWith("/application.xml")) {
				JSONObject event = find(rows("SnapEvents"), "appID", path.substring("/events/".length(), path.length() - "/application.xml".length()));
				if (event == null || !event.has("_configuration")) {
					respond(exchange, 404, "text/plain", "No such event".getBytes(StandardCharsets.UTF_8));
				} else {
					respond(exchange, 200, "text/xml", Files.readAllBytes(new File(event.getString("_configuration")).toPath()));
				}
			} else if (new String(body, StandardCharsets.UTF_8).trim().isEmpty()) {
				exchange.getResponseHeaders().set("Content-Encoding", "gzip");
				exchange.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME
						.format(Instant.ofEpochSecond(dataVintage()).atZone(ZoneOffset.UTC)));
				respond(exchange, 200, "application/x-sqlite3", exportDatabase());
			} else {
				String host = exchange.getRequestHeaders().getFirst("Host");
				byte[] answer = answer(new JSONObject(new String(body, StandardCharsets.UTF_8)), "http://" + host).toString()
						.getBytes(StandardCharsets.UTF_8);
				respond(exchange, 200, "application/json", answer);
			}
		} catch (Exception e) {
			e.printStackTrace();
			respond(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static final String WEBSITE = "<html><head><title>Conference 2014</title></head><body>"
			+ "<h1>Conference 2014</h1><p>June 10-12, 2014, Riverside Convention Center, Detroit, MI</p></body></html>";

	private void livePoll(HttpExchange exchange, String path, byte[] body) throws IOException, JSONException {
		if ("POST".equals(exchange.getRequestMethod()) && path.equals("/lumi/login")) {
			JSONObject participant = new JSONObject(new String(body, StandardCharsets.UTF_8));
			if (participant.optString("qmUserId").isEmpty()) {
				respond(exchange, 400, "text/plain", "qmUserId is required".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String session = UUID.randomUUID().toString();
			mPollSessions.put(session, participant);
			exchange.getResponseHeaders().add("Set-Cookie", "lumiSession=" + session + "; Path=/lumi");
			respond(exchange, 200, "application/json", "{\"loggedIn\":true}".getBytes(StandardCharsets.UTF_8));
		} else if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/lumi/poll/")) {
			String cookies = String.valueOf(exchange.getRequestHeaders().getFirst("Cookie"));
			JSONObject participant = null;
			for (String cookie : cookies.split(";\\s*")) {
				if (cookie.startsWith("lumiSession=")) {
					participant = mPollSessions.get(cookie.substring("lumiSession=".length()));
				}
			}
			String sessionId = path.substring("/lumi/poll/".length());
			if (participant == null) {
				respond(exchange, 401, "text/plain", "Not logged in".getBytes(StandardCharsets.UTF_8));
			} else if (find(rows("LivePolls"), "sessionId", sessionId) == null) {
				respond(exchange, 404, "text/plain", "No such poll".getBytes(StandardCharsets.UTF_8));
			} else {
				// the page offers what the app calls on it: the header element it fills (through
				// a one-call jQuery) and the vote state callback, told that voting is open
				String page = "<html><head><title>Live Poll</title><script>"
						+ "window.$ = function (s) { var e = document.querySelector(s); return { html: function (h) { e.innerHTML = h; } }; };"
						+ "window.METiS = { RegisterVoteStateCallback: function (callback) { callback(true); } };"
						+ "</script></head><body><div id=\"quickMobileHeader\"></div><h1>Live Poll " + sessionId + "</h1>"
						+ "<p>Voting is open.</p><p>Joined as " + participant.optString("firstName") + " "
						+ participant.optString("lastName") + "</p></body></html>";
				respond(exchange, 200, "text/html", page.getBytes(StandardCharsets.UTF_8));
			}
		} else {
			respond(exchange, 404, "text/plain", "No such page".getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * A photo uploaded by the attendee joins the gallery, approved at once.
	 */
	private void addPhoto(String attendeeId, byte[] image, String baseUrl) throws JSONException {
		long now = tick();
		String photoId = "P" + now;
		JSONObject author = find(rows("Attendees"), "attendeeId", attendeeId);
		mPhotos.put(photoId, image);
		if (!mTables.containsKey("Photos")) {
			mTables.put("Photos", new ArrayList<JSONObject>());
		}
		mTables.get("Photos").add(new JSONObject().put("photoId", photoId).put("galleryId", "G1")
				.put("description", "Photo by " + (author == null ? attendeeId : name(author))).put("status", "Approved")
				.put("modified", now).put("sortOrder", now).put("largeImageUrl", baseUrl + "/gallery/" + photoId)
				.put("mediumImageUrl", baseUrl + "/gallery/" + photoId).put("qmActive", 1).put("_vintage", now));
	}

	private String gamePage() {
		Map<String, Integer> points = new LinkedHashMap<String, Integer>();
		for (JSONObject checkIn : mCheckIns) {
			String attendeeId = checkIn.optString("attendeeId");
			points.put(attendeeId, points.containsKey(attendeeId) ? points.get(attendeeId) + 1 : 1);
		}
		StringBuilder page = new StringBuilder("<html><body><h1>Game rules</h1><p>Each session shows a PIN: check in with it "
				+ "to earn a point. Each PIN counts once.</p><h2>Leaderboard</h2><ol>");
		for (Map.Entry<String, Integer> entry : points.entrySet()) {
			JSONObject attendee = find(rows("Attendees"), "attendeeId", entry.getKey());
			page.append("<li>").append(attendee == null ? entry.getKey() : name(attendee)).append(": ").append(entry.getValue()).append("</li>");
		}
		return page.append("</ol></body></html>").toString();
	}

	/**
	 * Twitter's sign-in and search, at the path after /twitter/.
	 */
	private void twitter(HttpExchange exchange, String path, String body) throws IOException, JSONException {
		// the OAuth header's, the form's and the query's parameters, as one
		Map<String, String> p = formParameters(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"))
				.replaceFirst("^OAuth ", "").replace("\"", "").replaceAll(",\\s*", "&"));
		p.putAll(formParameters(body));
		p.putAll(formParameters(exchange.getRequestURI().getRawQuery()));
		String token = p.get("oauth_token");
		if (path.equals("oauth/request_token") && p.containsKey("oauth_callback")) {
			String requestToken = "rt" + UUID.randomUUID();
			mTwitterCallbacks.put(requestToken, p.get("oauth_callback"));
			respond(exchange, 200, "text/plain", ("oauth_token=" + requestToken + "&oauth_token_secret=s" + requestToken
					+ "&oauth_callback_confirmed=true").getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("oauth/authorize") && mTwitterCallbacks.containsKey(token)) {
			// Twitter's authorize step shows the user a sign-in page and redirects only after
			// approval. Here the callback is redirected to at once with a fresh verifier. Because
			// the callback is removed, each request token can be authorized only once.
			String verifier = UUID.randomUUID().toString();
			mTwitterVerifiers.put(token, verifier);
			exchange.getResponseHeaders().set("Location", mTwitterCallbacks.remove(token) + "?oauth_token=" + token + "&oauth_verifier=" + verifier);
			respond(exchange, 302, "text/plain", new byte[0]);
		} else if (path.equals("oauth/access_token") && mTwitterVerifiers.containsKey(token) && mTwitterVerifiers.get(token).equals(p.get("oauth_verifier"))) {
			String accessToken = "at" + UUID.randomUUID();
			mTwitterVerifiers.remove(token);
			mTwitterAccessTokens.add(accessToken);
			// Twitter answers with the signed-in account's own user_id and screen_name. Here every
			// sign-in gets user_id 1 and screen_name attendee. The verifier was removed above, so
			// it can be exchanged only once.
			respond(exchange, 200, "text/plain", ("oauth_token=" + accessToken + "&oauth_token_secret=s" + accessToken + "&user_id=1&screen_name=attendee")
					.getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("1.1/search/tweets.json") && mTwitterAccessTokens.contains(token)) {
			// since_id is never read, unlike Twitter, which uses it to return only newer tweets.
			long maxId = p.containsKey("max_id") ? Long.parseLong(p.get("max_id")) : Long.MAX_VALUE;
			// The count is not capped at Twitter's limit of 100 per page.
			int count = p.containsKey("count") ? Integer.parseInt(p.get("count")) : 15;
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject tweet : rows("Tweets")) {
				// Twitter reads a space between terms as AND and has its own operators. Here q is
				// only split on " OR ", and each piece, spaces included, must appear as a
				// case-insensitive substring of the tweet's text. For example, "Detroit OR
				// keynote" matches a text holding either word, while "keynote Detroit" matches
				// only that exact phrase. found.contains keeps a tweet that matches two terms from
				// being listed twice.
				for (String term : String.valueOf(p.get("q")).split(" OR ")) {
					if (tweet.getLong("id") <= maxId && tweet.getString("text").toLowerCase().contains(term.toLowerCase()) && !found.contains(tweet)) {
						found.add(tweet);
					}
				}
			}
			found.sort((first, second) -> Long.compare(second.optLong("id"), first.optLong("id")));
			JSONArray statuses = new JSONArray();
			DateTimeFormatter created = DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss Z yyyy", java.util.Locale.US);
			for (JSONObject tweet : found.subList(0, Math.min(count, found.size()))) {
				// Each status carries only id, id_str, text, created_at and a user with id, name
				// and screen_name. That user id is the screen name's hashCode, not a Twitter
				// account id. Twitter's statuses carry many more fields, such as entities and the
				// full user profile.
				statuses.put(new JSONObject().put("id", tweet.getLong("id")).put("id_str", "" + tweet.getLong("id")).put("text", tweet.getString("text"))
						.put("created_at", created.format(Instant.ofEpochSecond(tweet.getLong("createdAt")).atZone(ZoneOffset.UTC)))
						.put("user", new JSONObject().put("id", tweet.getString("screenName").hashCode()).put("name", tweet.getString("name"))
								.put("screen_name", tweet.getString("screenName"))));
			}
			// Twitter's search_metadata also carries fields such as next_results and refresh_url
			// for paging. Here only count, query, max_id and a since_id that is always 0 are
			// given.
			JSONObject result = new JSONObject().put("statuses", statuses).put("search_metadata", new JSONObject().put("count", count)
					.put("query", String.valueOf(p.get("q"))).put("max_id", found.isEmpty() ? 0 : found.get(0).getLong("id")).put("since_id", 0));
			respond(exchange, 200, "application/json", result.toString().getBytes(StandardCharsets.UTF_8));
		} else {
			// Any other /twitter/ path, or a token this server did not issue, gets the
			// invalid-token error 89. Twitter answers an unknown path with 404 and error 34
			// instead.
			respond(exchange, 401, "application/json", "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}"
					.getBytes(StandardCharsets.UTF_8));
		}
	}

	/**
	 * The name=value pairs of a form or query (URL-encoded, separated by &).
	 */
	private static Map<String, String> formParameters(String form) throws IOException {
		Map<String, String> parameters = new HashMap<String, String>();
		for (String pair : form == null ? new String[0] : form.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				parameters.put(java.net.URLDecoder.decode(pair.substring(0, equals), "UTF-8"), java.net.URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
			}
		}
		return parameters;
	}

	private JSONObject answer(JSONObject request, String baseUrl) throws JSONException {
		mReceived.add(request);
		JSONObject response = new JSONObject();
		response.put("id", request.opt("id"));
		String method = request.optString("method");
		JSONArray params = request.optJSONArray("params");
		try {
			response.put("result", call(method, params == null ? new JSONArray() : params, baseUrl));
			response.put("error", JSONObject.NULL);
		} catch (RpcError e) {
			response.put("result", JSONObject.NULL);
			response.put("error", new JSONObject().put("code", e.mCode).put("message", e.getMessage()));
		}
		System.out.println("RPC " + method + (response.isNull("error") ? "" : " -> " + response.get("error")));
		return response;
	}

	private JSONObject call(String method, JSONArray p, String baseUrl) throws JSONException, RpcError {
		JSONObject result = new JSONObject();
		switch (method) {
			case "login": {
				JSONObject attendee = null;
				for (JSONObject row : rows("Attendees")) {
					if (p.optString(0).equalsIgnoreCase(row.optString("email")) || p.optString(0).equals(row.optString("attendeeId"))) {
						attendee = row;
					}
				}
				if (attendee == null || !p.optString(1).equals(attendee.optString("_password", null))) {
					throw new RpcError(401, "Invalid username or password");
				}
				String token = UUID.randomUUID().toString();
				String attendeeId = attendee.getString("attendeeId");
				mTokens.put(token, attendeeId);
				result.put("token", token);
				if ("1".equals(p.optString(3))) {
					result.put("attendee", columns("Attendees", attendee));
					JSONArray schedule = new JSONArray();
					for (String eventId : set(mSchedules, attendeeId)) {
						schedule.put(new JSONObject().put("myScheduleId", attendeeId + "-" + eventId).put("objectId", eventId)
								.put("attendeeId", attendeeId).put("objectType", "Event").put("qmActive", 1));
					}
					result.put("MySchedules", schedule);
				}
				return result;
			}
			case "forgetPassword":
				if (find(rows("Attendees"), "email", p.optString(0)) == null) {
					throw new RpcError(404, "No attendee has that e-mail address");
				}
				return result;
			case "getMessages": {
				String me = attendee(p);
				long since = p.optLong(1);
				JSONArray inbox = new JSONArray();
				JSONArray outbox = new JSONArray();
				for (JSONObject message : mMessages) {
					if (message.getLong("_vintage") > since && me.equals(message.getString("recipientId"))) {
						inbox.put(strip(message));
					}
					if (message.getLong("_vintage") > since && me.equals(message.getString("senderId"))) {
						outbox.put(strip(message));
					}
				}
				return result.put("inbox", inbox).put("outbox", outbox).put("vintageTimestamp", "" + mClock);
			}
			case "sendInAppMessage":
			case "sendEmailMessage": {
				JSONObject sender = attendeeRow(attendee(p));
				JSONArray to = p.optJSONArray(1);
				if (to == null || to.length() == 0) {
					throw new RpcError(400, "No recipients");
				}
				for (int i = 0; i < to.length(); i++) {
					JSONObject recipient = attendeeRow(to.getString(i));
					long now = tick();
					JSONObject message = new JSONObject().put("messageId", "M" + now + "-" + i)
							.put("senderId", sender.getString("attendeeId")).put("senderName", name(sender))
							.put("recipientId", recipient.getString("attendeeId")).put("recipientName", name(recipient))
							.put("subject", p.optString(2)).put("body", p.optString(3)).put("sentTime", now).put("isRead", 0)
							.put("isMassMessage", to.length() > 1 ? 1 : 0).put("qmActive", 1).put("_vintage", now);
					if (method.equals("sendInAppMessage")) {
						mMessages.add(message);
					}
				}
				return result;
			}
			case "getMySchedule": {
				String me = attendee(p);
				JSONArray links = new JSONArray();
				for (String eventId : set(mSchedules, me)) {
					links.put(new JSONObject().put("attendeeEventLinkId", me + "-" + eventId).put("attendeeId", me)
							.put("eventId", eventId).put("qmActive", 1));
				}
				return result.put("AttendeeEventLinks", links);
			}
			case "AddRemoveMySchedule": {
				String me = attendee(p);
				if (find(rows("Events"), "eventId", p.optString(1)) == null) {
					throw new RpcError(404, "No such session");
				}
				if ("Add".equals(p.optString(2))) {
					set(mSchedules, me).add(p.optString(1));
				} else {
					set(mSchedules, me).remove(p.optString(1));
				}
				return result;
			}
			case "saveSettings": {
				JSONObject attendee = attendeeRow(attendee(p));
				JSONArray settings = p.optJSONArray(1);
				// [showEmail, getMessage, showPhone]: what others may see of the attendee and do
				String[] names = { "allowEmail", "allowMessage", "allowPhone" };
				for (int i = 0; settings != null && i < names.length && i < settings.length(); i++) {
					attendee.put(names[i], settings.get(i));
				}
				attendee.put("_vintage", tick());
				return result;
			}
			case "getSettings": {
				JSONObject attendee = attendeeRow(attendee(p));
				return result.put("showEmail", attendee.opt("allowEmail")).put("getMessage", attendee.opt("allowMessage"))
						.put("showPhone", attendee.opt("allowPhone"));
			}
			case "updateAttendeeProfile": {
				JSONObject attendee = attendeeRow(attendee(p));
				JSONObject profile = p.optJSONObject(1);
				List<String> columns = columnsOf("Attendees");
				for (Iterator<String> keys = profile == null ? new JSONObject().keys() : profile.keys(); keys.hasNext();) {
					String key = keys.next();
					if (!key.equals("attendeeId") && (columns == null || columns.contains(key))) {
						attendee.put(key, profile.get(key));
					}
				}
				attendee.put("_vintage", tick());
				return result.put("attendee", columns("Attendees", attendee));
			}
			case "updateAttendeePhoto":
				return result.put("url", baseUrl + "/upload/attendee/" + attendee(p));
			case "removeAttendeeProfilePhoto":
				attendee(p);
				return result;
			case "contributePhoto":
				return result.put("url", baseUrl + "/upload/gallery/" + attendee(p) + "/" + tick());
			case "createMeeting": {
				String me = attendee(p);
				long now = tick();
				JSONObject meeting = new JSONObject().put("meetingId", "MT" + now).put("ownerId", me).put("title", p.optString(1))
						.put("startTime", p.opt(2)).put("endTime", p.opt(3)).put("description", p.optString(4))
						.put("location", p.optString(5)).put("status", p.opt(6)).put("ownerType", p.opt(8)).put("qmActive", 1)
						.put("_vintage", now);
				JSONArray invitees = p.optJSONArray(7);
				for (int i = 0; invitees != null && i < invitees.length(); i++) {
					attendeeRow(invitees.getString(i));
				}
				for (int i = 0; invitees != null && i < invitees.length(); i++) {
					mMeetingLinks.add(new JSONObject().put("attendeeMeetingLinkId", "MT" + now + "-" + invitees.getString(i))
							.put("meetingId", "MT" + now).put("attendeeId", invitees.getString(i)).put("response", "")
							.put("message", "").put("ownerHasRead", 0).put("qmActive", 1).put("_vintage", now));
				}
				mMeetings.add(meeting);
				return result.put("Meetings", strip(meeting));
			}
			case "getMyMeetings": {
				String me = attendee(p);
				long since = p.optLong(1);
				JSONArray meetings = new JSONArray();
				JSONArray links = new JSONArray();
				for (JSONObject meeting : mMeetings) {
					List<JSONObject> meetingLinks = findAll(mMeetingLinks, "meetingId", meeting.getString("meetingId"));
					boolean mine = me.equals(meeting.getString("ownerId")) || find(meetingLinks, "attendeeId", me) != null;
					boolean changed = meeting.getLong("_vintage") > since;
					for (JSONObject link : meetingLinks) {
						changed |= link.getLong("_vintage") > since;
					}
					if (mine && changed) {
						meetings.put(strip(meeting));
						for (JSONObject link : meetingLinks) {
							links.put(strip(link));
						}
					}
				}
				return result.put("Meetings", meetings).put("AttendeeMeetingLinks", links).put("vintageTimestamp", "" + mClock);
			}
			case "editMeeting": {
				JSONObject meeting = ownMeeting(attendee(p), p.optString(1));
				return result.put("Meetings", strip(meeting.put("status", p.opt(2)).put("_vintage", tick())));
			}
			case "sendMeetingResponse": {
				JSONObject link = find(findAll(mMeetingLinks, "meetingId", p.optString(1)), "attendeeId", attendee(p));
				if (link == null) {
					throw new RpcError(404, "Not invited to that meeting");
				}
				link.put("response", p.opt(2)).put("message", p.optString(3)).put("ownerHasRead", 0).put("_vintage", tick());
				return result;
			}
			case "ownerHasReadMeetingResponse": {
				ownMeeting(attendee(p), p.optString(2));
				JSONObject link = find(findAll(mMeetingLinks, "meetingId", p.optString(2)), "attendeeId", p.optString(1));
				if (link == null) {
					throw new RpcError(404, "That attendee is not invited");
				}
				link.put("ownerHasRead", 1).put("_vintage", tick());
				return result;
			}
			case "getSpeakOuts": {
				String tableName = p.optString(1);
				String tableId = p.optString(2);
				List<JSONObject> found = new ArrayList<JSONObject>();
				for (JSONObject speakOut : mSpeakOuts) {
					if (speakOut.getLong("_vintage") > p.optLong(3)
							&& (tableName.isEmpty() || tableName.equals(speakOut.optString("tableName")))
							&& (tableId.isEmpty() || tableId.equals("All") || tableId.equals(speakOut.optString("tableId")))) {
						found.add(0, speakOut);
					}
				}
				int limit = p.optInt(4) > 0 ? p.optInt(4) : 50;
				JSONArray speakOuts = new JSONArray();
				for (int i = 0; i < found.size() && i < limit; i++) {
					speakOuts.put(strip(found.get(i)));
				}
				return result.put("SpeakOuts", speakOuts).put("vintageTimestamp", "" + mClock);
			}
			case "submitSpeakOut": {
				JSONObject author = attendeeRow(attendee(p));
				if (p.optString(1).trim().isEmpty()) {
					throw new RpcError(400, "A speakout needs some text");
				}
				long now = tick();
				mSpeakOuts.add(new JSONObject().put("speakOutId", "S" + now).put("attendeeId", author.getString("attendeeId"))
						.put("content", p.optString(1)).put("tableName", p.optString(2)).put("tableId", p.optString(3))
						.put("contextName", p.isNull(4) ? "" : p.optString(4)).put("sentTime", now).put("qmActive", 1).put("_vintage", now));
				return result;
			}
			case "deleteSpeakOut": {
				JSONObject speakOut = find(mSpeakOuts, "speakOutId", p.optString(1));
				if (speakOut == null || !attendee(p).equals(speakOut.optString("attendeeId"))) {
					throw new RpcError(403, "Only its author can delete a speakout");
				}
				speakOut.put("qmActive", 0).put("_vintage", tick());
				return result;
			}
			case "submitSurvey": {
				String me = attendee(p);
				// a poll is answered one question at a time, each once
				JSONObject session = find(rows("SurveySessions"), "surveySessionId", p.optString(1));
				JSONObject first = p.optJSONArray(2) == null ? null : p.optJSONArray(2).optJSONObject(0);
				String question = session != null && session.optInt("isPoll") == 1 && first != null ? first.optString("surveyQuestionId") : "";
				for (JSONObject answer : findAll(mSurveyAnswers, "attendeeId", me)) {
					if (answer.optString("surveySessionId").equals(p.optString(1)) && answer.optString("question").equals(question)) {
						throw new RpcError(409, "That survey was already submitted");
					}
				}
				mSurveyAnswers.add(new JSONObject().put("attendeeId", me).put("surveySessionId", p.optString(1)).put("question", question)
						.put("responses", p.opt(2)).put("locale", p.opt(3)).put("_vintage", tick()));
				return result;
			}
			case "submitPost":
				attendee(p);
				return result;
			case "getMyContacts":
			case "removeMyContact":
			case "addMyContact":
			case "getMyLeads":
			case "removeMyLead":
			case "addMyLead": {
				String me = attendee(p);
				boolean contacts = method.contains("Contact");
				Set<String> list = set(contacts ? mContacts : mLeads, me);
				if (!method.startsWith("get")) {
					// a PIN, when sent, is the badge code (uuid) of the attendee added
					if (!p.optString(3).isEmpty() && !p.optString(3).equals(attendeeRow(p.optString(2)).optString("uuid"))) {
						throw new RpcError(403, "Wrong PIN");
					}
					attendeeRow(p.optString(2));
					if ("Add".equals(p.optString(5))) {
						list.add(p.optString(2));
					} else {
						list.remove(p.optString(2));
					}
				}
				JSONArray entries = new JSONArray();
				for (String objectId : list) {
					entries.put(contacts ? new JSONObject().put("contactId", objectId)
							: new JSONObject().put("objectId", objectId).put("attendeeId", me));
				}
				return result.put(contacts ? "Contacts" : "Leads", entries);
			}
			case "pushRegister": {
				JSONObject registration = p.optJSONObject(0);
				if (registration == null || registration.optString("registrationid").isEmpty()) {
					throw new RpcError(400, "No registration id");
				}
				return result;
			}
			case "pushUnregister":
				return result;
			case "logError":
				System.out.println("App error log: " + p.opt(0));
				return result;
			case "gameSubmit": {
				String me = attendee(p);
				if (!"checkin".equals(p.optString(1)) || p.optString(2).trim().isEmpty()) {
					throw new RpcError(400, "Unknown game action or empty code");
				}
				for (JSONObject checkIn : findAll(mCheckIns, "attendeeId", me)) {
					if (checkIn.getString("code").equals(p.optString(2))) {
						throw new RpcError(409, "Already checked in with that code");
					}
				}
				mCheckIns.add(new JSONObject().put("attendeeId", me).put("code", p.optString(2)).put("_vintage", tick()));
				return result.put("points", findAll(mCheckIns, "attendeeId", me).size());
			}
			case "getSnapEvents": {
				JSONArray events = new JSONArray();
				for (JSONObject event : rows("SnapEvents")) {
					if (p.length() == 0 || p.optString(0).equals(event.optString("appID"))) {
						events.put(strip(event));
					}
				}
				return result.put("snapEvents", events);
			}
			case "getSnapEventSynopsis":
				return result.put("snapEvent", strip(snapEvent("directSelectId", p.optString(0))));
			case "verifySnapEventPwd":
				if (!p.optString(1).equals(snapEvent("appID", p.optString(0)).optString("_password"))) {
					throw new RpcError(401, "Wrong event password");
				}
				return result;
			case "downloadDeltaDB": {
				long since;
				try {
					since = p.optString(1).isEmpty() ? 0 : Long.parseLong(p.optString(1));
				} catch (NumberFormatException e) {
					throw new RpcError(-32602, "Invalid timestamp: " + p.optString(1));
				}
				int count = 0;
				for (Map.Entry<String, List<JSONObject>> table : mTables.entrySet()) {
					JSONArray newer = new JSONArray();
					for (JSONObject row : table.getValue()) {
						if (mSchema.containsKey(table.getKey()) && row.getLong("_vintage") > since) {
							newer.put(columns(table.getKey(), row));
						}
					}
					if (newer.length() > 0) {
						result.put(table.getKey(), newer);
						count += newer.length();
					}
				}
				return result.put("count", count).put("vintage", "" + dataVintage());
			}
			default:
				if (method.startsWith("http")) {
					// The snap-info call names the URL it is posted to as its method: .../<appID>
					return result.put("snapEvent", strip(snapEvent("appID", method.substring(method.lastIndexOf('/') + 1))));
				}
				throw new RpcError(-32601, "Method not found: " + method);
		}
	}

	/**
	 * The time of the newest conference row.
	 */
	private long dataVintage() {
		long vintage = 0;
		for (List<JSONObject> rows : mTables.values()) {
			for (JSONObject row : rows) {
				vintage = Math.max(vintage, row.optLong("_vintage"));
			}
		}
		return vintage;
	}

	private long tick() {
		mClock = Math.max(mClock + 1, System.currentTimeMillis() / 1000);
		return mClock;
	}

	private String attendee(JSONArray params) throws RpcError {
		String attendeeId = mTokens.get(params.optString(0));
		if (attendeeId == null) {
			throw new RpcError(401, "Not logged in");
		}
		return attendeeId;
	}

	private JSONObject attendeeRow(String attendeeId) throws RpcError {
		JSONObject attendee = find(rows("Attendees"), "attendeeId", attendeeId);
		if (attendee == null) {
			throw new RpcError(404, "No such attendee: " + attendeeId);
		}
		return attendee;
	}

	private JSONObject ownMeeting(String me, String meetingId) throws RpcError {
		JSONObject meeting = find(mMeetings, "meetingId", meetingId);
		if (meeting == null || !me.equals(meeting.optString("ownerId"))) {
			throw new RpcError(403, "Not the owner of that meeting");
		}
		return meeting;
	}

	private JSONObject snapEvent(String key, String value) throws RpcError {
		JSONObject event = find(rows("SnapEvents"), key, value);
		if (event == null || value.isEmpty()) {
			throw new RpcError(404, "No such event");
		}
		return event;
	}

	private static String name(JSONObject attendee) {
		return (attendee.optString("firstName") + " " + attendee.optString("lastName")).trim();
	}

	private List<JSONObject> rows(String table) {
		List<JSONObject> rows = mTables.get(table);
		return rows == null ? new ArrayList<JSONObject>() : rows;
	}

	private static JSONObject find(List<JSONObject> rows, String key, String value) {
		List<JSONObject> found = findAll(rows, key, value);
		return found.isEmpty() ? null : found.get(0);
	}

	private static List<JSONObject> findAll(List<JSONObject> rows, String key, String value) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject row : rows) {
			if (value != null && value.equalsIgnoreCase(row.optString(key, null))) {
				found.add(row);
			}
		}
		return found;
	}

	private static Set<String> set(Map<String, Set<String>> map, String key) {
		if (!map.containsKey(key)) {
			map.put(key, new LinkedHashSet<String>());
		}
		return map.get(key);
	}

	private static JSONObject strip(JSONObject row) throws JSONException {
		JSONObject copy = new JSONObject();
		for (Iterator<String> keys = row.keys(); keys.hasNext();) {
			String key = keys.next();
			if (!key.startsWith("_")) {
				copy.put(key, row.get(key));
			}
		}
		return copy;
	}

	private List<String> columnsOf(String table) {
		return mSchema.get(table);
	}

	/**
	 * The row as the app's conference database holds it: only the table's columns.
	 */
	private JSONObject columns(String table, JSONObject row) throws JSONException {
		JSONObject copy = strip(row);
		List<String> columns = columnsOf(table);
		for (Iterator<String> keys = strip(row).keys(); columns != null && keys.hasNext();) {
			String key = keys.next();
			if (!columns.contains(key)) {
				copy.remove(key);
			}
		}
		return copy;
	}

	/**
	 * The tables and columns the schema file makes, read back from sqlite3.
	 */
	private Map<String, List<String>> readSchema() throws IOException {
		String listing = sqlite(":memory:", ".read '" + mSchemaFile.getPath() + "'\n.separator \"\\t\"\n"
				+ "SELECT m.name, p.name FROM sqlite_master m JOIN pragma_table_info(m.name) p WHERE m.type = 'table' ORDER BY m.name, p.cid;\n");
		Map<String, List<String>> schema = new LinkedHashMap<String, List<String>>();
		for (String line : listing.split("\n")) {
			String[] pair = line.split("\t");
			if (pair.length == 2) {
				if (!schema.containsKey(pair[0])) {
					schema.put(pair[0], new ArrayList<String>());
				}
				schema.get(pair[0]).add(pair[1]);
			}
		}
		return schema;
	}

	/**
	 * The conference database: the schema filled with the data's rows, gzipped. The rows go in as
	 * CSV files through sqlite3's .import, so no value is ever part of an SQL statement.
	 */
	private byte[] exportDatabase() throws IOException, JSONException {
		File dir = Files.createTempDirectory("conference-db").toFile();
		try {
			File db = new File(dir, "ConferenceDB.db");
			StringBuilder script = new StringBuilder(".read '" + mSchemaFile.getPath() + "'\n");
			int n = 0;
			for (Map.Entry<String, List<JSONObject>> table : mTables.entrySet()) {
				List<String> schemaColumns = columnsOf(table.getKey());
				if (schemaColumns == null || table.getValue().isEmpty()) {
					continue;
				}
				// Rows are imported in groups of the same columns, so that a column a row lacks
				// keeps its default.
				Map<List<String>, List<List<Object>>> groups = new LinkedHashMap<List<String>, List<List<Object>>>();
				for (JSONObject row : table.getValue()) {
					List<String> columns = new ArrayList<String>();
					List<Object> values = new ArrayList<Object>();
					for (String column : schemaColumns) {
						Object value = row.opt(column);
						if (value != null && value != JSONObject.NULL) {
							columns.add(column);
							values.add(value instanceof Boolean ? ((Boolean) value ? 1 : 0) : value);
						}
					}
					if (!groups.containsKey(columns)) {
						groups.put(columns, new ArrayList<List<Object>>());
					}
					groups.get(columns).add(values);
				}
				for (Map.Entry<List<String>, List<List<Object>>> group : groups.entrySet()) {
					if (group.getKey().isEmpty()) {
						continue;
					}
					File csv = new File(dir, (n++) + ".csv");
					PrintWriter out = new PrintWriter(csv, "UTF-8");
					out.print(csvLine(new ArrayList<Object>(group.getKey())));
					for (List<Object> values : group.getValue()) {
						out.print(csvLine(values));
					}
					out.close();
					StringBuilder names = new StringBuilder();
					for (String column : group.getKey()) {
						names.append(names.length() == 0 ? "" : ",").append('"').append(column).append('"');
					}
					script.append(".import --csv '").append(csv.getPath()).append("' import_rows\n").append("INSERT INTO \"")
							.append(table.getKey()).append("\"(").append(names).append(") SELECT ").append(names)
							.append(" FROM import_rows;\nDROP TABLE import_rows;\n");
				}
			}
			sqlite(db.getPath(), script.toString());
			ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(gzipped);
			gzip.write(Files.readAllBytes(db.toPath()));
			gzip.close();
			return gzipped.toByteArray();
		} finally {
			for (File file : dir.listFiles()) {
				file.delete();
			}
			dir.delete();
		}
	}

	private static String csvLine(List<Object> values) {
		StringBuilder line = new StringBuilder();
		for (Object value : values) {
			line.append(line.length() == 0 ? "" : ",");
			if (value != null) {
				line.append('"').append(value.toString().replace("\"", "\"\"")).append('"');
			}
		}
		return line.append("\r\n").toString();
	}

	/**
	 * Runs a script through the sqlite3 tool and returns what it printed; an error fails.
	 */
	private static String sqlite(String database, String script) throws IOException {
		Process process = new ProcessBuilder("sqlite3", "-bail", database).redirectErrorStream(true).start();
		OutputStream in = process.getOutputStream();
		in.write(script.getBytes(StandardCharsets.UTF_8));
		in.close();
		String output = new String(readAll(process.getInputStream()), StandardCharsets.UTF_8);
		try {
			if (process.waitFor() != 0) {
				throw new IOException("sqlite3 failed: " + output);
			}
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		return output;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int read; (read = in.read(buffer)) != -1;) {
			out.write(buffer, 0, read);
		}
		return out.toByteArray();
	}

	private static void respond(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static class RpcError extends Exception {
		private static final long serialVersionUID = 1L;
		final int mCode;

		RpcError(int code, String message) {
			super(message);
			mCode = code;
		}
	}
}
