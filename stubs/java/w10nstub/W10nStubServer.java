/*
 * Stand-in for the remote W10n archive web service that MIV's W10n file
 * finders read (JSON folder listings and searches behind a form-based
 * "j_security_check" login), which can't be had here: a small working server
 * written from this project's callers (finder.w10n.W10nServiceBase and the W10n
 * session search services, finder.mission.msl.MslW10nSearchService, security.FormBasedAuthenticator),
 * serving a directory of this machine on a loopback port.
 */
package w10nstub;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * W10n stand-in over a directory.  For a URL path under the directory:
 * <ul>
 * <li>a folder answers its listing: {"w10n":[type, path, identifier], "leaves":[files], "nodes":[folders]},
 * each entry {"name":.., "attributes":[{"name":"mtime","value":"yyyy-MM-dd HH:mm:ss"},{"name":"size","value":..}]};</li>
 * <li>a last path entry holding '*', '?' or '[' is a glob over its folder (type "fs.glob", matching files as leaves);</li>
 * <li>a file answers its bytes;</li>
 * <li>.../search/?output=json&amp;start=S&amp;limit=L&amp;query=BASE64 answers {"total":n,"result":[{"name","path","mtime","size"}]}
 * for the files under the search's folder whose path matches one of the query's "path:GLOB" terms, and where
 * these share one folder, also that folder's "w10n" and the files as its "leaves" (all the session services read);</li>
 * <li>.../j_security_check (POST j_username, j_password) logs the session (JSESSIONID cookie) in:
 * 302 with Location when the user and password are right, a plain "login failed" page otherwise.</li>
 * </ul>
 * With a user and password given, everything else needs a logged-in session (otherwise the
 * answer is the login form, as a form-login site gives it);
 * without, anyone may read and any login succeeds.
 */
public class W10nStubServer {

	public static final String SESSION_COOKIE = "JSESSIONID";

	protected final File root;
	protected final String user;
	protected final String password;
	protected final Map<String, Boolean> sessions = new ConcurrentHashMap<String, Boolean>();
	protected HttpServer server;

	public W10nStubServer(File root, String user, String password) {
		this.root = root.getAbsoluteFile();
		this.user = user;
		this.password = password;
	}

	/** Starts listening on the loopback address; port 0 picks a free one. */
	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	protected void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String session = sessionOf(ex);
			if (session == null || !sessions.containsKey(session)) {
				session = UUID.randomUUID().toString().replace("-", "").toUpperCase();
				sessions.put(session, Boolean.FALSE);
				ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/");
			}
			if (path.endsWith("/j_security_check")) {
				login(ex, session, path.substring(0, path.length() - "/j_security_check".length()));
			} else if (user != null && !sessions.get(session)) {
				send(ex, 200, "text/html", "<html><body><form method=\"post\" action=\"j_security_check\">"
						+ "<input name=\"j_username\"/><input type=\"password\" name=\"j_password\"/></form></body></html>");
			} else {
				serve(ex, path);
			}
		} catch (RuntimeException rEx) {
			send(ex, 500, "text/plain", String.valueOf(rEx));
		} finally {
			ex.close();
		}
	}

	protected String sessionOf(HttpExchange ex) {
		List<String> cookies = ex.getRequestHeaders().get("Cookie");
		if (cookies == null) {
			return null;
		}
		for (String header : cookies) {
			for (String cookie : header.split(";")) {
				String[] pair = cookie.trim().split("=", 2);
				if (pair.length == 2 && pair[0].equals(SESSION_COOKIE)) {
					return pair[1];
				}
			}
		}
		return null;
	}

	protected void login(HttpExchange ex, String session, String back) throws IOException {
		Map<String, String> form = parseQuery(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), true);
		boolean ok = user == null || (user.equals(form.get("j_username")) && password.equals(form.get("j_password")));
		if (!ok) {
			send(ex, 200, "text/html", "<html><body>Login failed.</body></html>");
			return;
		}
		sessions.put(session, Boolean.TRUE);
		ex.getResponseHeaders().add("Location", back.isEmpty() ? "/" : back);
		send(ex, 302, "text/html", "");
	}

	protected void serve(HttpExchange ex, String path) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		String trimmed = path.replaceAll("/+$", "");
		if (query != null && (trimmed.endsWith("/search") || trimmed.equals("search"))) {
			File dir = fileOf(trimmed.substring(0, trimmed.length() - "search".length()));
			if (dir != null && dir.isDirectory()) {
				send(ex, 200, "application/json", search(dir, parseQuery(query, true)));
				return;
			}
		}
		File file = fileOf(path);
		if (file != null && file.isFile()) {
			ex.getResponseHeaders().add("Content-Type", "application/octet-stream");
			if ("HEAD".equals(ex.getRequestMethod())) {
				ex.sendResponseHeaders(200, -1);
				return;
			}
			byte[] bytes = Files.readAllBytes(file.toPath());
			ex.sendResponseHeaders(200, bytes.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(bytes);
			}
		} else if (file != null && file.isDirectory()) {
			send(ex, 200, "application/json", listing(file, trimmed, null, null));
		} else {
			// a glob as last path entry, over an existing folder
			int cut = trimmed.lastIndexOf('/');
			String last = trimmed.substring(cut + 1);
			File dir = cut < 0 ? null : fileOf(trimmed.substring(0, cut));
			if ((last.contains("*") || last.contains("?") || last.contains("[")) && dir != null && dir.isDirectory()) {
				send(ex, 200, "application/json", listing(dir, trimmed.substring(0, cut), last, null));
			} else {
				send(ex, 404, "text/plain", "Not found: " + path);
			}
		}
	}

	/** @return the file of a URL path inside the root, or null when it leads outside */
	protected File fileOf(String urlPath) {
		String rel = urlPath.replaceAll("^/+", "");
		File file = rel.isEmpty() ? root : new File(root, rel);
		try {
			String canon = file.getCanonicalPath();
			String rootCanon = root.getCanonicalPath();
			return canon.equals(rootCanon) || canon.startsWith(rootCanon + File.separator) ? file : null;
		} catch (IOException ioEx) {
			return null;
		}
	}

	protected String listing(File dir, String dirPath, String globText, List<File> only) {
		Pattern glob = globText == null ? null : globPattern(globText);
		File[] children = dir.listFiles();
		Arrays.sort(children);
		StringBuilder leaves = new StringBuilder();
		StringBuilder nodes = new StringBuilder();
		for (File child : children) {
			if (glob != null && (!child.isFile() || !glob.matcher(child.getName()).matches()) || only != null && !only.contains(child)) {
				continue;
			}
			StringBuilder list = child.isFile() ? leaves : nodes;
			list.append(list.length() == 0 ? "" : ",").append("{\"name\":").append(quote(child.getName()))
				.append(",\"attributes\":[{\"name\":\"mtime\",\"value\":").append(quote(mtime(child)))
				.append("},{\"name\":\"size\",\"value\":").append(quote(String.valueOf(child.length()))).append("}]}");
		}
		// the folder's URL path with a trailing slash is path + identifier (for a glob: path + "/")
		String parent = dirPath.contains("/") ? dirPath.substring(0, dirPath.lastIndexOf('/')) : "";
		String identifier = glob == null ? dirPath.substring(parent.length()) + "/" : globText;
		String type = glob == null ? "fs.dir" : "fs.glob";
		String w10nPath = glob == null ? parent : dirPath;
		return "{\"w10n\":[{\"name\":\"type\",\"value\":\"" + type + "\"},{\"name\":\"path\",\"value\":" + quote(w10nPath)
				+ "},{\"name\":\"identifier\",\"value\":" + quote(identifier) + "}],"
				+ "\"leaves\":[" + leaves + "],\"nodes\":[" + nodes + "]}";
	}

	protected String search(File dir, Map<String, String> params) {
		String query = params.get("query");
		String text = query == null ? "" : new String(Base64.getDecoder().decode(
				query.replace(' ', '+').replace('-', '+').replace('_', '/').replaceAll("=+$", "")), StandardCharsets.UTF_8);
		List<Pattern> globs = new ArrayList<Pattern>();
		Matcher m = Pattern.compile("path:(\\S+?)(?=\\)|\\s|$)").matcher(text);
		while (m.find()) {
			globs.add(globPattern(m.group(1)));
		}
		List<File> found = new ArrayList<File>();
		collect(dir, globs, found);
		int start = params.containsKey("start") ? Integer.parseInt(params.get("start")) : 0;
		int limit = params.containsKey("limit") ? Integer.parseInt(params.get("limit")) : found.size();
		StringBuilder result = new StringBuilder();
		List<File> page = new ArrayList<File>();
		for (int i = start; i < found.size() && i < start + limit; i++) {
			File f = found.get(i);
			page.add(f);
			result.append(result.length() == 0 ? "" : ",").append("{\"name\":").append(quote(f.getName()))
				.append(",\"path\":").append(quote(urlPath(f))).append(",\"mtime\":").append(f.lastModified())
				.append(",\"size\":").append(f.length()).append("}");
		}
		// the session services (W10nServiceBase) read the leaves of one folder (w10n path and identifier)
		File folder = page.isEmpty() ? null : page.get(0).getParentFile();
		String leaves = folder == null || !page.stream().allMatch(f -> f.getParentFile().equals(folder)) ? ""
				: listing(folder, urlPath(folder), null, page).replaceFirst("^\\{", ",").replaceFirst("\\}$", "");
		return "{\"total\":" + found.size() + ",\"result\":[" + result + "]" + leaves + "}";
	}

	protected void collect(File dir, List<Pattern> globs, List<File> found) {
		File[] children = dir.listFiles();
		Arrays.sort(children);
		for (File child : children) {
			if (child.isDirectory()) {
				collect(child, globs, found);
			} else {
				for (Pattern glob : globs) {
					if (glob.matcher(urlPath(child)).matches()) {
						found.add(child);
						break;
					}
				}
			}
		}
	}

	protected String urlPath(File f) {
		return f.getAbsolutePath().substring(root.getPath().length()).replace(File.separatorChar, '/');
	}

	/** glob: '*' any characters, '?' one, [..] one of a set ([!..] none of it) */
	protected static Pattern globPattern(String glob) {
		StringBuilder re = new StringBuilder();
		for (int i = 0; i < glob.length(); i++) {
			char c = glob.charAt(i);
			int close = c == '[' ? glob.indexOf(']', i + 2) : -1;
			if (close > 0) {
				String set = glob.substring(i + 1, close);
				re.append('[').append(set.startsWith("!") ? "^" + set.substring(1) : set).append(']');
				i = close;
			} else {
				re.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
			}
		}
		return Pattern.compile(re.toString());
	}

	protected static String mtime(File f) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(f.lastModified()));
	}

	protected static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	protected static Map<String, String> parseQuery(String text, boolean decode) {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : text.split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) {
				map.put(kv[0], decode ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : kv[1]);
			}
		}
		return map;
	}

	protected static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", type);
		if ("HEAD".equals(ex.getRequestMethod()) || bytes.length == 0) {
			ex.sendResponseHeaders(code, -1);
			return;
		}
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	/** W10nStubServer DIRECTORY PORT [USER PASSWORD] */
	public static void main(String[] args) throws IOException {
		if (args.length != 2 && args.length != 4) {
			System.err.println("Usage: W10nStubServer DIRECTORY PORT [USER PASSWORD]");
			System.exit(1);
		}
		W10nStubServer stub = new W10nStubServer(new File(args[0]), args.length == 4 ? args[2] : null,
				args.length == 4 ? args[3] : null);
		stub.start(Integer.parseInt(args[1]));
		System.out.println("W10n stand-in serving " + stub.root + " at http://127.0.0.1:" + stub.getPort() + "/"
				+ (stub.user == null ? " (no login)" : " (login required)"));
	}
}
