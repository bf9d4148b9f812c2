/*
 * Stand-in for the outside services the app talks to, so runs and tests work on this machine alone:
 * - the app's web service under API_URL (http://localhost/mobile/v2/): getConstants, searchAction1,
 *   searchAction3, getCompaniesList, getRequestStatus, getRating, encodeAudio, and the rating images
 *   (/images/...png) that getRating points at;
 * - the JangoMail mail API (GET /api.asmx/SendTransactionalEmail; its host is mapped to 127.0.0.1 by
 *   stubs/hosts): the mail is recorded on stdout and in target/standin-mail.log;
 * - Amazon S3 (the client's endpoint S3_ENDPOINT = http://127.0.0.1:9000): PUT /<bucket>/<key> keeps
 *   the object under target/standin-s3/ and answers the body's MD5 as ETag. The SDK reads the header
 *   only as "ETag", a spelling com.sun.net.httpserver cannot send (it writes "Etag"), so S3 has its
 *   own small listener on a plain socket.
 * Every reply is computed from the request, the data file (stubs/server/standin/data.txt, or the
 * system property standin.data) and the app's default constants (src/main/res/values/arrays.xml, or
 * standin.arrays). The calls to companies are played back: each status poll reveals one more event.
 * A request it cannot serve (a search for a category it does not offer, contact details for a
 * request id it does not know, ratings of a company it does not have) gets the service's error
 * object, {"errors":"..."}.
 * Listens on 127.0.0.1 port 80 (system property standin.port) and, for S3, port 9000 (standin.s3port).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Runs the outside services in this process as one shared instance from start(), each call
 * answered from the loaded data and kept state. Its S3 side checks no request signature, where S3
 * rejects a request whose signature does not match. The chunk signatures in an aws-chunked body
 * are dropped unread, where S3 verifies each one.
 */
public class StandInServer {

	public record Mail(String sender, String recipient, String subject, String body) {}

	private static final String[] SOURCES = { "yelp", "yahoo", "google", "citysearch" };

	private static StandInServer _running;

	private final HttpServer _server;
	private final ServerSocket _s3Listener;
	private final int _port;
	private final List<String> _constants = new ArrayList<String>();
	private final List<String> _categories = new ArrayList<String>();
	private final Map<String, String> _places = new HashMap<String, String>();
	private final List<String[]> _companies = new ArrayList<String[]>();
	private final Map<String, List<String[]>> _requestCompanies = new HashMap<String, List<String[]>>();
	private final Map<String, Map<String, String>> _contacts = new LinkedHashMap<String, Map<String, String>>();
	private final Map<String, Integer> _revealed = new HashMap<String, Integer>();
	private final Map<String, byte[]> _s3Objects = new LinkedHashMap<String, byte[]>();
	private final List<Mail> _mails = new ArrayList<Mail>();
	private int _nextRequestId = 1001;

	private StandInServer(int port, int s3Port) throws IOException {
		loadData(Paths.get(System.getProperty("standin.data", "stubs/server/standin/data.txt")),
				Paths.get(System.getProperty("standin.arrays", "src/main/res/values/arrays.xml")));
		_port = port;
		_server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		_server.createContext("/", this::handle);
		_server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin");
			t.setDaemon(true);
			return t;
		}));
		_server.start();
		_s3Listener = new ServerSocket(s3Port, 50, InetAddress.getByName("127.0.0.1"));
		Thread s3 = new Thread(this::s3Serve, "standin-s3");
		s3.setDaemon(true);
		s3.start();
	}

	public static synchronized StandInServer start() {
		if (_running == null) {
			try {
				_running = new StandInServer(Integer.getInteger("standin.port", 80), Integer.getInteger("standin.s3port", 9000));
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return _running;
	}

	public static synchronized void stop() {
		if (_running != null) {
			_running._server.stop(0);
			try {
				_running._s3Listener.close();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			_running = null;
		}
	}

	public static void main(String[] args) {
		StandInServer server = start();
		System.out.println("Stand-in server listening on http://127.0.0.1:" + server._port
				+ "/ (web service /mobile/v2/, mail API /api.asmx/) and http://127.0.0.1:"
				+ server._s3Listener.getLocalPort() + "/ (S3)");
	}

	public synchronized List<Mail> mails() {
		return new ArrayList<Mail>(_mails);
	}

	public synchronized Map<String, byte[]> s3Objects() {
		return new LinkedHashMap<String, byte[]>(_s3Objects);
	}

	/** The contact details (searchAction3's form fields) kept per request id. */
	public synchronized Map<String, Map<String, String>> contacts() {
		return new LinkedHashMap<String, Map<String, String>>(_contacts);
	}

	// Data file lines: const|KEY|value, category|id|name|value, place|zip|State, City,
	// company|id|name|address1|address2|address3|zip|phone|lat|long|categories|answer|yelp|yahoo|google|citysearch
	// with each rating as average/count. Constants overlay arrays.xml's defaults, in its key order.
	private void loadData(Path dataFile, Path arraysFile) throws IOException {
		Map<String, String> overlay = new HashMap<String, String>();
		for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
			case "const": overlay.put(f[1], f[2]); break;
			case "category": _categories.add(f[1] + "^" + f[2] + "^" + f[3]); break;
			case "place": _places.put(f[2].trim().toLowerCase(), f[1]); break;
			case "company": _companies.add(f); break;
			default: throw new IOException("Unknown line in " + dataFile + ": " + line);
			}
		}
		String[] keys = stringArray(arraysFile, "app_constants_key__array");
		String[] values = stringArray(arraysFile, "app_constants_value_array");
		for (int i = 0; i < keys.length; i++)
			_constants.add(overlay.getOrDefault(keys[i], i < values.length ? values[i] : ""));
	}

	private static String[] stringArray(Path arraysFile, String name) throws IOException {
		try {
			NodeList arrays = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(arraysFile.toFile()).getElementsByTagName("string-array");
			for (int i = 0; i < arrays.getLength(); i++) {
				Element array = (Element) arrays.item(i);
				if (name.equals(array.getAttribute("name"))) {
					NodeList items = array.getElementsByTagName("item");
					String[] result = new String[items.getLength()];
					for (int j = 0; j < result.length; j++)
						result[j] = androidString(items.item(j).getTextContent());
					return result;
				}
			}
		} catch (Exception e) {
			throw new IOException("Cannot read " + name + " from " + arraysFile, e);
		}
		throw new IOException("No " + name + " in " + arraysFile);
	}

	// The text a resource string has at run time: unquoted whitespace collapses, quotes are removed
	// and backslash escapes are resolved, as aapt does.
	private static String androidString(String raw) {
		StringBuilder sb = new StringBuilder();
		boolean quoted = false, space = false;
		for (int i = 0; i < raw.length(); i++) {
			char c = raw.charAt(i);
			if (c == '\\' && i + 1 < raw.length()) {
				char n = raw.charAt(++i);
				sb.append(n == 'n' ? '\n' : n == 't' ? '\t' : n);
				space = false;
			} else if (c == '"') {
				quoted = !quoted;
			} else if (!quoted && Character.isWhitespace(c)) {
				if (!space)
					sb.append(' ');
				space = true;
			} else {
				sb.append(c);
				space = false;
			}
		}
		return sb.toString().trim();
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getRawPath();
			Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
			byte[] body = exchange.getRequestBody().readAllBytes();
			if (path.startsWith("/mobile/v2/"))
				reply(exchange, 200, "text/plain; charset=utf-8",
						webService(path.substring(11), query, body).getBytes(StandardCharsets.UTF_8));
			else if (path.equals("/api.asmx/SendTransactionalEmail"))
				reply(exchange, 200, "text/plain; charset=utf-8", mail(query).getBytes(StandardCharsets.UTF_8));
			else if (path.startsWith("/images/") && path.endsWith(".png"))
				reply(exchange, 200, "image/png", ratingImage(path.substring(8, path.length() - 4)));
			else
				reply(exchange, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			exchange.close();
		}
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
	}

	private static Map<String, String> form(String raw) {
		Map<String, String> result = new LinkedHashMap<String, String>();
		if (raw != null && raw.length() > 0) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				result.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return result;
	}

	private String webService(String action, Map<String, String> query, byte[] body) {
		String requestId = query.getOrDefault("requestID", "");
		List<String[]> companies = _requestCompanies.get(requestId);
		switch (action) {
		case "getConstants.php":
			return String.join("|", _constants) + "^~^" + String.join("|", _categories);
		case "searchAction1.php":
			return search(query.getOrDefault("search_criteria", ""), query.getOrDefault("search_location", ""));
		case "searchAction3.php":
			if (companies == null)
				return error("Invalid Request");
			Map<String, String> contact = form(new String(body, StandardCharsets.UTF_8));
			if (!contact.getOrDefault("phone1", "").matches("\\d{3}") || !contact.getOrDefault("phone2", "").matches("\\d{3}")
					|| !contact.getOrDefault("phone3", "").matches("\\d{4}"))
				return "Invalid Phone";
			_contacts.put(requestId, contact);
			_revealed.put(requestId, 0);
			return "Success";
		case "getCompaniesList.php": {
			StringBuilder sb = new StringBuilder();
			for (String[] c : companies == null ? Collections.<String[]>emptyList() : companies)
				sb.append(String.join("^~^", c[1], c[2], c[3], c[4], c[5], c[6], c[7], c[8], c[9])).append('|');
			return sb.toString();
		}
		case "getRequestStatus.php":
			return callEvents(requestId, companies);
		case "getRating.php":
			return rating(query.getOrDefault("source", ""), query.getOrDefault("companyName", ""),
					query.getOrDefault("companyZipcode", ""), query.getOrDefault("companyPhone", ""));
		case "encodeAudio.php":
			for (String key : _s3Objects.keySet())
				if (key.endsWith("req" + requestId + "Details.aiff") || key.endsWith("req" + requestId + "When.aiff"))
					return "success";
			return "Failed: no recording of request " + requestId + " has reached S3";
		default:
			return "error";
		}
	}

	private static String error(String message) {
		return "{\"errors\":\"" + message + "\"}";
	}

	private String search(String category, String location) {
		if (_categories.stream().noneMatch(c -> c.endsWith("^" + category)))
			return error("Unknown service category");
		String zip = _places.getOrDefault(location.trim().toLowerCase(), location.trim());
		List<String[]> atPlace = new ArrayList<String[]>(), offering = new ArrayList<String[]>();
		for (String[] c : _companies) {
			if (c[6].equals(zip)) {
				atPlace.add(c);
				if ((',' + c[10] + ',').contains(',' + category + ','))
					offering.add(c);
			}
		}
		if (atPlace.isEmpty())
			return "Invalid Location";
		if (offering.size() < 3)
			return "Not Enough Local Businesses";
		String requestId = String.valueOf(_nextRequestId++);
		_requestCompanies.put(requestId, offering);
		return "Success|" + requestId;
	}

	// The calls of a request as a fixed progression: a company that declines (its answer in the
	// data) plays Calling, Declined, Hung Up; one that connects plays two legs, the company and then
	// the user: Calling, Accepted, Calling, Connecting, Hung Up, Hung Up. At the end Request
	// Completed. Each poll after searchAction3 reveals one more event.
	private String callEvents(String requestId, List<String[]> companies) {
		Integer revealed = _revealed.get(requestId);
		if (revealed == null)
			return "";
		List<String> events = new ArrayList<String>();
		for (String[] c : companies)
			for (String status : c[11].equals("Connecting")
					? new String[] { "Calling", "Accepted", "Calling", "Connecting", "Hung Up", "Hung Up" }
					: new String[] { "Calling", c[11], "Hung Up" })
				events.add((events.size() + 1) + "^~^" + c[1] + "^~^" + status);
		events.add("Request Completed^~^0^~^Completed");
		int shown = Math.min(revealed + 1, events.size());
		_revealed.put(requestId, shown);
		StringBuilder sb = new StringBuilder();
		for (String event : events.subList(0, shown))
			sb.append(event).append('|');
		return sb.toString();
	}

	private String rating(String source, String name, String zip, String phone) {
		String average = null, count = "0";
		int index = List.of(SOURCES).indexOf(source.toLowerCase());
		for (String[] c : _companies) {
			if (index >= 0 && c[2].equalsIgnoreCase(name) && (c[6].equals(zip) || c[7].equals(phone))) {
				String[] r = c[12 + index].split("/");
				average = r[0];
				count = r[1];
			}
		}
		if (average == null)
			return error("No ratings for this company");
		String base = "http://localhost" + (_port == 80 ? "" : ":" + _port);
		String image = base + "/images/" + source.toLowerCase() + "_" + average;
		return average + "|" + count + "|" + base + "/ratings/" + source.toLowerCase() + "?phone=" + phone
				+ "|" + image + "_small.png|" + image + "_large.png";
	}

	// A placeholder rating image: a grey bar filled in red as far as the average goes (out of 10
	// for citysearch, else out of 5). Names look like yelp_4.5_small.
	private static byte[] ratingImage(String name) throws IOException {
		String[] parts = name.split("_");
		boolean large = name.endsWith("_large");
		int width = large ? 166 : 84, height = large ? 30 : 17;
		double average = 0;
		try {
			average = Double.parseDouble(parts[1]) / (parts[0].equals("citysearch") ? 10 : 5);
		} catch (RuntimeException e) {
			// an odd name gets an empty bar
		}
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++)
			for (int y = 0; y < height; y++)
				image.setRGB(x, y, x < average * width ? 0xC41200 : 0xCCCCCC);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private String mail(Map<String, String> query) {
		Mail mail = new Mail(query.getOrDefault("FromEmail", ""), query.getOrDefault("ToEmailAddress", ""),
				query.getOrDefault("Subject", ""), query.getOrDefault("MessageHTML", ""));
		_mails.add(mail);
		String entry = "MAIL from " + mail.sender() + " (" + query.getOrDefault("FromName", "") + ") to "
				+ mail.recipient() + "\nSubject: " + mail.subject() + "\n" + mail.body() + "\n\n";
		System.out.print(entry);
		try {
			Files.createDirectories(Paths.get("target"));
			Files.writeString(Paths.get("target/standin-mail.log"), entry, StandardCharsets.UTF_8,
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return "SUCCESS";
	}

	// One request per connection: PUT /<bucket>/<key> with a Content-Length body (after an interim
	// 100 Continue when the client expects one).
	private void s3Serve() {
		while (!_s3Listener.isClosed()) {
			try (Socket socket = _s3Listener.accept()) {
				InputStream in = new BufferedInputStream(socket.getInputStream());
				OutputStream out = socket.getOutputStream();
				String[] request = headerLine(in).split(" ");
				Map<String, String> headers = new HashMap<String, String>();
				for (String line = headerLine(in); !line.isEmpty(); line = headerLine(in))
					headers.put(line.substring(0, line.indexOf(':')).trim().toLowerCase(), line.substring(line.indexOf(':') + 1).trim());
				if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
					out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
					out.flush();
				}
				byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
				String path = request.length > 1 ? request[1].replaceFirst("\\?.*", "") : "";
				String reply = "404 Not Found\r\n";
				// Only an object PUT is served; any other method, or a path with no key after the
				// bucket, gets 404 with an empty body. S3 also serves GET, HEAD, DELETE and
				// listings, and answers errors with an XML body.
				if (request[0].equals("PUT") && path.indexOf('/', 1) > 0) {
					if (headers.getOrDefault("x-amz-content-sha256", "").startsWith("STREAMING-")
							|| headers.getOrDefault("content-encoding", "").contains("aws-chunked"))
						body = awsUnchunk(body);
					reply = "200 OK\r\nETag: \"" + s3Put(path, body) + "\"\r\n";
				}
				// Every reply closes the connection, so each client connection carries one
				// request, while S3 keeps connections open for reuse.
				out.write(("HTTP/1.1 " + reply + "Content-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			} catch (IOException | RuntimeException e) {
				if (!_s3Listener.isClosed())
					e.printStackTrace();
			}
		}
	}

	private static String headerLine(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c < 0)
				throw new IOException("Connection closed in the request head");
			if (c != '\r')
				sb.append((char) c);
		}
		return sb.toString();
	}

	// Keeps the object (also as a file under target/standin-s3/<bucket>/<key>) and gives its MD5 in hex.
	private synchronized String s3Put(String path, byte[] body) throws IOException {
		String bucket = URLDecoder.decode(path.substring(1, path.indexOf('/', 1)), StandardCharsets.UTF_8);
		String key = URLDecoder.decode(path.substring(path.indexOf('/', 1) + 1).replace("+", "%2B"), StandardCharsets.UTF_8);
		File file = new File("target/standin-s3/" + bucket + "/" + key);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), body);
		// Objects are kept by key alone with the bucket dropped, so the same key under two buckets
		// overwrites the first, while each S3 bucket has its own keys.
		_s3Objects.put(key, body);
		StringBuilder md5 = new StringBuilder();
		try {
			for (byte b : MessageDigest.getInstance("MD5").digest(body))
				md5.append(String.format("%02x", b));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return md5.toString();
	}

	// aws-chunked bodies: "<hex size>;chunk-signature=...\r\n<data>\r\n", ending with a size of 0.
	private static byte[] awsUnchunk(byte[] body) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Matcher header = Pattern.compile("([0-9a-fA-F]+)[^\r]*\r\n").matcher(new String(body, StandardCharsets.ISO_8859_1));
		int at = 0;
		while (header.find(at) && header.start() == at) {
			int size = Integer.parseInt(header.group(1), 16);
			if (size == 0)
				break;
			out.write(body, header.end(), size);
			at = header.end() + size + 2;
		}
		return out.toByteArray();
	}
}
