/*
 * Stand-in for the IM server's HTTP side (part of stubs/standin, see StandInServer). A small
 * HTTP/1.1 server on plain sockets: the client writes raw JSON ({"..."}) into its friends-circle
 * query strings, which the JDK's com.sun.net.httpserver refuses as a bad request line.
 *
 * URLs (all under http://HOST:HTTPPORT, the addresses handed out by the mobile config and login):
 *   POST /upload?streamid=S[&fileencode=UTF-8]   multipart part "file" (or a raw body); reply: the file key S
 *   GET  /files/S[?fileName=...]                 the uploaded file, or the apk of an update record
 *   GET  /syncmsg?cmd=getsyncmsg&s=USER&bt=MS&et=MS[&si=..]      offline messages of USER in (bt,et], handed over
 *   GET  /syncmsg?cmd=getofflinemsg&fm=USER[&s=SENDERJID][&ci=ROOM][&ct=TYPE]   the same by sender/room/type
 *        reply: <msg><item><message id from to type><body/><sendername/><msguri/><sendtime/></message></item>...</msg>
 *   GET  /head/USER                              the user's vcard photo
 *   GET  /update/ver_uc.json                     [{"verCode":2,"verName":"1.0.1","apkurl":"...","appname":"ixtero"}]
 *   GET  /appcenter?user=U                       {"oausername","ucjj_user_idcard","totalProperty",
 *                                                 "root":[{"groupid","groupname","apps":[{androidurl,appimg,appname,
 *                                                 browserType,createtime,groupid,uri}]}]}
 *   GET  /apps/..., /apps/icons/NAME, /news/...  the pages and icons those lists point at
 *   POST /v1register                             {"result":"0"}
 *   Friends circle, ucmbfriends/*.jsp?ACTION=GET|POST&DATA={JSON} (pairs split by , or ;), replies {"MSGID":"0"|"1",...}:
 *   ucmbShare.jsp         GET TYPE=PERRING START LIMIT -> LIST of posts (MESSAGE USERID UNAME TIME FKSHARE POSITION
 *                         LISTER[COMMENTMAN CONTENT CREATETIME COMMENTTO COMMENTID] IMAGEIDBIG[BIG BIGFILENAME
 *                         SMALLFILENAME] PRAISES[PRAISEID PRAISEURI]); GET TYPE=PERLIST USERID -> "list" of CONTENT
 *                         CREATETIME FKSHARE POSITION IMAGEIDBIG; POST TYPE=DELETE FKSHARE; POST (TYPE=SHARE) USERID
 *                         UNAME MESSAGE|CONTENT POSITION IMAGES(file names, comma-separated) -> FKSHARE
 *   ucmbShareComment.jsp  POST TYPE=LIKE FKSHARE USERID -> PRAISEID; TYPE=UNLIKE PRAISEID; TYPE=COMMENT USERID FKSHARE
 *                         CONTENT COMMENTTO -> COMMENTID
 *   ucmbCover.jsp         GET USERID -> FILENAME of the cover; POST USERID FILENAME sets it
 *   ucmbImageUpload.jsp   POST multipart image(s), fields (or query / DATA) TYPE=cover|dynamic USERID UNAME MESSAGE
 *                         -> FILENAME BIG BIGFILENAME SMALLFILENAME; cover: sets the cover; dynamic: posts them (FKSHARE)
 *   ucmbImageDownload.jsp?FILENAME=F -> the image
 */
package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class StandInHttp {

	/** A parsed request. */
	static final class Request {
		String path, query;
		final Map<String, String> headers = new LinkedHashMap<String, String>();
		final Map<String, String> params = new LinkedHashMap<String, String>();
		byte[] body = new byte[0];
		/** Multipart files: part name, file name, content. */
		final List<Object[]> files = new ArrayList<Object[]>();
	}

	/** A friends-circle post. */
	static final class Share {
		String id, user, uname, message, position;
		long time;
		final List<String> images = new ArrayList<String>();
		final List<String[]> comments = new ArrayList<String[]>();
		final List<String[]> praises = new ArrayList<String[]>();
	}

	private final String host;
	private final ServerSocket serverSocket;
	private StandInServer server;
	private volatile boolean running;
	private long counter;
	private final List<Share> shares = new ArrayList<Share>();
	private final Map<String, String> covers = new LinkedHashMap<String, String>();
	private final Map<String, byte[]> images = new LinkedHashMap<String, byte[]>();
	private final List<String> registrations = new ArrayList<String>();

	StandInHttp(String host, int port) throws IOException {
		this.host = host;
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		serverSocket.bind(new InetSocketAddress(InetAddress.getByName(host), port));
	}

	String base() {
		return "http://" + host + ":" + serverSocket.getLocalPort();
	}

	synchronized List<String> registrations() {
		return new ArrayList<String>(registrations);
	}

	int getPort() {
		return serverSocket.getLocalPort();
	}

	void start(StandInServer s) {
		server = s;
		running = true;
		Thread t = new Thread(new Runnable() {
			public void run() {
				while (running) {
					try {
						final Socket sock = serverSocket.accept();
						Thread h = new Thread(new Runnable() {
							public void run() {
								serve(sock);
							}
						}, "standin-http");
						h.setDaemon(true);
						h.start();
					} catch (IOException e) {
						// stopped, or the accept failed: the loop ends when stopped
					}
				}
			}
		}, "standin-http-accept");
		t.setDaemon(true);
		t.start();
	}

	void stop() {
		running = false;
		try {
			serverSocket.close();
		} catch (IOException e) {
			// closing anyway
		}
	}

	// ---------------------------------------------------------------- HTTP plumbing

	private void serve(Socket sock) {
		try {
			InputStream in = sock.getInputStream();
			OutputStream out = sock.getOutputStream();
			Request req = read(in);
			if (req != null) {
				Object[] res;
				try {
					res = route(req);
				} catch (RuntimeException e) {
					res = text(500, "text/plain", "error: " + e);
				}
				byte[] body = (byte[]) res[2];
				String head = "HTTP/1.1 " + res[0] + (((Integer) res[0]) == 200 ? " OK" : " Error") + "\r\nContent-Type: " + res[1]
						+ "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
				out.write(head.getBytes("ISO-8859-1"));
				out.write(body);
				out.flush();
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			try {
				sock.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0 && c != '\n') {
			if (c != '\r') {
				b.write(c);
			}
		}
		return c < 0 && b.size() == 0 ? null : b.toString("ISO-8859-1");
	}

	private static byte[] readN(InputStream in, int n) throws IOException {
		byte[] b = new byte[n];
		int off = 0;
		while (off < n) {
			int r = in.read(b, off, n - off);
			if (r < 0) {
				break;
			}
			off += r;
		}
		return b;
	}

	private static Request read(InputStream in) throws IOException {
		String first = line(in);
		if (first == null || first.trim().length() == 0) {
			return null;
		}
		Request r = new Request();
		// the target runs to the last " HTTP/" (it may hold raw spaces-free JSON)
		String target = first.substring(first.indexOf(' ') + 1, first.lastIndexOf(" HTTP/") > 0 ? first.lastIndexOf(" HTTP/") : first.length());
		int q = target.indexOf('?');
		r.path = q >= 0 ? target.substring(0, q) : target;
		r.query = q >= 0 ? target.substring(q + 1) : null;
		String h;
		while ((h = line(in)) != null && h.length() > 0) {
			int colon = h.indexOf(':');
			if (colon > 0) {
				r.headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
			}
		}
		// Only a body announced by Content-Length is read. A body sent with Transfer-Encoding:
		// chunked is not read here, and the request keeps its empty body. HTTP/1.1 servers, by
		// contrast, must accept chunked request bodies.
		if (r.headers.containsKey("content-length")) {
			r.body = readN(in, Integer.parseInt(r.headers.get("content-length")));
		}
		addParams(r.params, r.query);
		String ct = r.headers.get("content-type");
		if (ct != null && ct.toLowerCase().startsWith("multipart/")) {
			multipart(r, ct);
		}
		return r;
	}

	private static void addParams(Map<String, String> into, String query) {
		if (query == null) {
			return;
		}
		for (String kv : query.split("&")) {
			int eq = kv.indexOf('=');
			String k = eq >= 0 ? kv.substring(0, eq) : kv;
			String v = eq >= 0 ? kv.substring(eq + 1) : "";
			into.put(decode(k), decode(v));
		}
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static void multipart(Request r, String contentType) throws IOException {
		String boundary = null;
		for (String p : contentType.split(";")) {
			p = p.trim();
			if (p.toLowerCase().startsWith("boundary=")) {
				boundary = p.substring(9).replace("\"", "");
			}
		}
		if (boundary == null) {
			return;
		}
		byte[] delim = ("--" + boundary).getBytes("ISO-8859-1");
		int pos = indexOf(r.body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < r.body.length && r.body[start] == '-' && r.body[start + 1] == '-') {
				break;
			}
			start += 2;
			int headEnd = indexOf(r.body, "\r\n\r\n".getBytes("ISO-8859-1"), start);
			int next = indexOf(r.body, delim, start);
			if (headEnd < 0 || next < 0) {
				break;
			}
			String heads = new String(r.body, start, headEnd - start, "UTF-8");
			int end = next - 2;
			byte[] content = new byte[Math.max(0, end - (headEnd + 4))];
			System.arraycopy(r.body, headEnd + 4, content, 0, content.length);
			String name = disposition(heads, "name"), filename = disposition(heads, "filename");
			if (filename != null) {
				r.files.add(new Object[] { name, filename, content });
			} else if (name != null) {
				r.params.put(name, new String(content, "UTF-8"));
			}
			pos = next;
		}
	}

	private static String disposition(String heads, String key) {
		for (String h : heads.split("\r\n")) {
			if (h.toLowerCase().startsWith("content-disposition")) {
				for (String p : h.split(";")) {
					p = p.trim();
					if (p.startsWith(key + "=")) {
						return p.substring(key.length() + 1).replace("\"", "");
					}
				}
			}
		}
		return null;
	}

	private static Object[] text(int code, String type, String body) {
		try {
			return new Object[] { code, type + "; charset=UTF-8", body.getBytes("UTF-8") };
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Object[] bytes(String name, byte[] data) {
		String n = name.toLowerCase();
		String type = n.endsWith(".png") ? "image/png" : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg"
				: n.endsWith(".gif") ? "image/gif" : n.endsWith(".amr") ? "audio/amr" : "application/octet-stream";
		return new Object[] { 200, type, data };
	}

	// ---------------------------------------------------------------- JSON

	/** A JSON string literal; characters beyond ASCII as \\uXXXX. */
	static String q(Object o) {
		String s = String.valueOf(o == null ? "" : o);
		StringBuilder sb = new StringBuilder("\"");
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 32 || c > 126) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	/** {"k":"v",...} from key, value pairs. */
	static String obj(Object... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i + 1 < kv.length; i += 2) {
			sb.append(i > 0 ? "," : "").append(q(kv[i])).append(':');
			sb.append(kv[i + 1] instanceof Raw ? ((Raw) kv[i + 1]).json : q(kv[i + 1]));
		}
		return sb.append('}').toString();
	}

	/** JSON written as it is (arrays, numbers). */
	static final class Raw {
		final String json;

		Raw(String json) {
			this.json = json;
		}
	}

	static Raw arr(List<String> items) {
		StringBuilder sb = new StringBuilder("[");
		for (String s : items) {
			sb.append(sb.length() > 1 ? "," : "").append(s);
		}
		return new Raw(sb.append(']').toString());
	}

	/** A flat JSON object (pairs split by , or ;) as a map; string or bare values. */
	static Map<String, String> flatJson(String s) {
		Map<String, String> res = new LinkedHashMap<String, String>();
		if (s == null) {
			return res;
		}
		int i = 0, n = s.length();
		while (i < n) {
			while (i < n && "{},; \t\r\n".indexOf(s.charAt(i)) >= 0) {
				i++;
			}
			if (i >= n) {
				break;
			}
			String[] key = token(s, i, ":");
			i = Integer.parseInt(key[1]);
			while (i < n && (s.charAt(i) == ':' || s.charAt(i) == ' ')) {
				i++;
			}
			String[] val = token(s, i, ",;}");
			i = Integer.parseInt(val[1]);
			res.put(key[0], val[0]);
		}
		return res;
	}

	private static String[] token(String s, int i, String stops) {
		StringBuilder sb = new StringBuilder();
		if (i < s.length() && s.charAt(i) == '"') {
			i++;
			while (i < s.length() && s.charAt(i) != '"') {
				char c = s.charAt(i);
				if (c == '\\' && i + 1 < s.length()) {
					c = s.charAt(++i);
					if (c == 'u' && i + 4 < s.length()) {
						c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
						i += 4;
					} else if (c == 'n') {
						c = '\n';
					}
				}
				sb.append(c);
				i++;
			}
			return new String[] { sb.toString(), String.valueOf(i + 1) };
		}
		while (i < s.length() && stops.indexOf(s.charAt(i)) < 0) {
			sb.append(s.charAt(i++));
		}
		return new String[] { sb.toString().trim(), String.valueOf(i) };
	}

	/** Escapes element text (quotes stay, so JSON text keeps to one piece); beyond ASCII as &#N;. */
	static String escText(String s) {
		return StandInXml.ascii(s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
	}

	// ---------------------------------------------------------------- routes

	private Object[] route(Request r) throws IOException {
		String p = r.path;
		if (p.startsWith("/upload")) {
			return upload(r);
		}
		if (p.startsWith("/files/")) {
			StandInServer.FileItem f;
			synchronized (server) {
				f = server.files.get(decode(p.substring(7)));
			}
			return f == null ? text(404, "text/plain", "no such file") : bytes(f.name, f.data);
		}
		if (p.startsWith("/syncmsg")) {
			return syncmsg(r);
		}
		if (p.startsWith("/head/")) {
			return head(decode(p.substring(6)));
		}
		if (p.startsWith("/update/")) {
			List<String> items = new ArrayList<String>();
			for (StandInData.Record u : server.records("update")) {
				items.add(obj("verCode", new Raw(u.get("verCode", "1")), "verName", u.get("verName"), "apkurl",
						base() + "/files/" + u.get("apk"), "appname", u.id));
			}
			return text(200, "application/json", arr(items).json);
		}
		if (p.startsWith("/appcenter")) {
			return appcenter(r.params.get("user"));
		}
		if (p.startsWith("/apps/icons/")) {
			return icon(p.substring(12));
		}
		if (p.startsWith("/apps/") || p.startsWith("/news/")) {
			return page(p);
		}
		if (p.startsWith("/v1register")) {
			synchronized (this) {
				registrations.add(new String(r.body, "UTF-8"));
			}
			return text(200, "application/json", obj("result", "0"));
		}
		if (p.contains("ucmbfriends/")) {
			synchronized (this) {
				return friends(p.substring(p.indexOf("ucmbfriends/") + 12), r);
			}
		}
		return text(404, "text/plain", "not found: " + p);
	}

	private Object[] upload(Request r) {
		String sid = r.params.get("streamid");
		if ((sid == null || sid.length() == 0) && r.path.length() > 8) {
			sid = decode(r.path.substring(8));
		}
		StandInServer.FileItem f = new StandInServer.FileItem();
		if (!r.files.isEmpty()) {
			Object[] part = r.files.get(0);
			for (Object[] o : r.files) {
				if ("file".equals(o[0])) {
					part = o;
				}
			}
			f.name = (String) part[1];
			f.data = (byte[]) part[2];
		} else {
			f.name = r.params.containsKey("filename") ? r.params.get("filename") : sid;
			f.data = r.body;
		}
		if (sid == null || sid.length() == 0) {
			sid = f.name;
		}
		if (sid == null || f.data.length == 0) {
			return text(400, "text/plain", "no file");
		}
		synchronized (server) {
			server.files.put(sid, f);
		}
		return text(200, "text/plain", sid);
	}

	private Object[] syncmsg(Request r) {
		Map<String, String> m = r.params;
		String cmd = m.get("cmd");
		List<StandInServer.Stored> list;
		synchronized (server) {
			if ("getofflinemsg".equals(cmd)) {
				String s = m.get("s"), ci = m.get("ci"), ct = m.get("ct");
				list = server.takeForSync(m.get("fm"), empty(s) ? null : s, empty(ci) ? null : ci,
						empty(ct) ? null : ct, -1, 0);
			} else {
				list = server.takeForSync(m.get("s"), null, null, null, StandInServer.parseLong(m.get("bt"), -1),
						StandInServer.parseLong(m.get("et"), 0));
			}
		}
		StringBuilder sb = new StringBuilder("<msg>");
		for (StandInServer.Stored s : list) {
			String from = "groupchat".equals(s.type) ? s.conid + "/" + s.from : server.jid(s.from);
			String to = "groupchat".equals(s.type) ? s.conid : server.jid(s.to);
			sb.append("<item><message" + StandInXml.a("id", s.id) + StandInXml.a("from", from) + StandInXml.a("to", to)
					+ StandInXml.a("type", s.type) + ">" + StandInXml.el("body", s.body) + StandInXml.el("sendername", s.sendername)
					+ StandInXml.el("msguri", s.msguri == null ? s.id : s.msguri) + StandInXml.el("sendtime", s.time)
					+ "</message></item>");
		}
		return text(200, "text/xml", sb.append("</msg>").toString());
	}

	private static boolean empty(String s) {
		return s == null || s.length() == 0;
	}

	private Object[] head(String user) {
		String hex, type;
		synchronized (server) {
			StandInServer.User u = server.users.get(user);
			hex = u == null ? null : u.v.get("photo");
			type = u == null ? null : u.v.get("phototype");
		}
		if (empty(hex)) {
			return text(404, "text/plain", "no photo");
		}
		byte[] data = new byte[hex.length() / 2];
		try {
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
		} catch (NumberFormatException e) {
			return text(415, "text/plain", "photo is not hex");
		}
		return new Object[] { 200, type == null ? "image/jpeg" : type, data };
	}

	private Object[] appcenter(String user) {
		List<String> groups = new ArrayList<String>();
		int total = 0;
		for (StandInData.Record g : server.records("appgroup")) {
			List<String> apps = new ArrayList<String>();
			for (StandInData.Record a : server.records("app")) {
				if (g.id.equals(a.get("group"))) {
					apps.add(obj("androidurl", a.get("androidurl"), "appimg", a.get("appimg"), "appname", a.get("name"),
							"browserType", new Raw(a.get("browserType", "0")), "createtime", a.get("createtime"), "groupid", g.id,
							"uri", a.get("uri")));
					total++;
				}
			}
			groups.add(obj("groupid", g.id, "groupname", g.get("name"), "apps", arr(apps)));
		}
		return text(200, "application/json", obj("oausername", user == null ? "" : user, "ucjj_user_idcard", "",
				"totalProperty", String.valueOf(total), "root", arr(groups)));
	}

	private Object[] icon(String name) throws IOException {
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		Color c = new Color(Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f));
		for (int y = 0; y < 48; y++) {
			for (int x = 0; x < 48; x++) {
				img.setRGB(x, y, c.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return new Object[] { 200, "image/png", out.toByteArray() };
	}

	private Object[] page(String path) {
		String title = path.substring(path.lastIndexOf('/') + 1);
		StringBuilder body = new StringBuilder();
		for (StandInData.Record n : server.records("news")) {
			if (path.startsWith("/news/") && ("latest".equals(title) || n.id.equals(title))) {
				body.append("<h2>").append(n.get("title")).append("</h2>").append(n.get("content"));
			}
		}
		for (StandInData.Record a : server.records("app")) {
			if (path.equals("/apps/" + a.id)) {
				body.append("<h2>").append(a.get("name")).append("</h2><p>").append(a.get("name")).append(" of the stand-in.</p>");
			}
		}
		if (body.length() == 0) {
			return text(404, "text/html", "<html><body>not found</body></html>");
		}
		return text(200, "text/html", "<html><head><title>" + title + "</title></head><body>" + body + "</body></html>");
	}

	// ---------------------------------------------------------------- friends circle

	private String nextId(String prefix) {
		return prefix + (++counter) + "_" + (System.currentTimeMillis() % 100000);
	}

	private Share share(String id) {
		for (Share s : shares) {
			if (s.id.equals(id)) {
				return s;
			}
		}
		return null;
	}

	private String imageJson(String file) {
		return obj("BIG", file.replaceFirst("\\.[^.]*$", ""), "BIGFILENAME", file, "SMALLFILENAME", file);
	}

	private Share post(String user, String uname, String message, String position, List<String> files) {
		Share s = new Share();
		s.id = nextId("share");
		s.user = user;
		s.uname = empty(uname) ? server.name(user) : uname;
		s.message = message == null ? "" : message;
		s.position = position == null ? "" : position;
		s.time = System.currentTimeMillis();
		s.images.addAll(files);
		shares.add(s);
		return s;
	}

	private Object[] friends(String page, Request r) {
		Map<String, String> d = flatJson(r.params.get("DATA"));
		for (Map.Entry<String, String> e : r.params.entrySet()) {
			if (!"DATA".equals(e.getKey()) && !d.containsKey(e.getKey())) {
				d.put(e.getKey(), e.getValue());
			}
		}
		String action = r.params.get("ACTION"), type = d.get("TYPE");
		String json;
		if (page.startsWith("ucmbImageDownload")) {
			byte[] img = images.get(d.get("FILENAME"));
			return img == null ? text(404, "text/plain", "no such image") : bytes(d.get("FILENAME"), img);
		} else if (page.startsWith("ucmbImageUpload")) {
			List<String> names = new ArrayList<String>();
			for (Object[] f : r.files) {
				String fn = (String) f[1];
				String name = nextId("img") + (fn != null && fn.contains(".") ? fn.substring(fn.lastIndexOf('.')) : ".jpeg");
				images.put(name, (byte[]) f[2]);
				names.add(name);
			}
			if (names.isEmpty()) {
				json = obj("MSGID", "1", "RESULTMESSAGE", "no image");
			} else {
				String user = d.get("USERID"), fk = null;
				if ("cover".equalsIgnoreCase(type) && !empty(user)) {
					covers.put(user, names.get(0));
				} else if (("dynamic".equalsIgnoreCase(type) || "share".equalsIgnoreCase(type)) && !empty(user)) {
					fk = post(user, d.get("UNAME"), d.containsKey("MESSAGE") ? d.get("MESSAGE") : d.get("CONTENT"),
							d.get("POSITION"), names).id;
				}
				json = obj("MSGID", "0", "RESULTMESSAGE", "uploaded", "FILENAME", names.get(0), "BIG",
						names.get(0).replaceFirst("\\.[^.]*$", ""), "BIGFILENAME", names.get(0), "SMALLFILENAME", names.get(0),
						"FILENAMES", StandInServer.join(names), "FKSHARE", fk);
			}
		} else if (page.startsWith("ucmbCover")) {
			String user = d.get("USERID");
			if ("POST".equalsIgnoreCase(action) && !empty(user) && images.containsKey(d.get("FILENAME"))) {
				covers.put(user, d.get("FILENAME"));
			}
			String cover = covers.get(user);
			json = cover == null ? obj("MSGID", "1", "RESULTMESSAGE", "no cover")
					: obj("MSGID", "0", "FILENAME", cover, "VERSION", d.get("VERSION"));
		} else if (page.startsWith("ucmbShareComment")) {
			Share s = share(d.get("FKSHARE"));
			if ("UNLIKE".equalsIgnoreCase(type)) {
				String pid = d.get("PRAISEID");
				boolean found = false;
				for (Share sh : shares) {
					for (Iterator<String[]> it = sh.praises.iterator(); it.hasNext();) {
						if (it.next()[0].equals(pid)) {
							it.remove();
							found = true;
						}
					}
				}
				json = obj("MSGID", found ? "0" : "1", "PRAISEID", pid);
			} else if (s == null) {
				json = obj("MSGID", "1", "RESULTMESSAGE", "no such share");
			} else if ("LIKE".equalsIgnoreCase(type)) {
				String[] praise = { nextId("praise"), empty(d.get("USERID")) ? d.get("PERPARISE") : d.get("USERID") };
				s.praises.add(praise);
				json = obj("MSGID", "0", "PRAISEID", praise[0]);
			} else {
				String[] c = { nextId("comment"), d.get("USERID"), d.get("CONTENT"), String.valueOf(System.currentTimeMillis()),
						d.get("COMMENTTO") };
				s.comments.add(c);
				json = obj("MSGID", "0", "COMMENTID", c[0]);
			}
		} else if (page.startsWith("ucmbShare")) {
			if ("POST".equalsIgnoreCase(action) && "DELETE".equalsIgnoreCase(type)) {
				Share s = share(d.get("FKSHARE"));
				json = s != null && shares.remove(s) ? obj("MSGID", "0", "RESULTMESSAGE", "deleted")
						: obj("MSGID", "1", "RESULTMESSAGE", "no such share");
			} else if ("POST".equalsIgnoreCase(action)) {
				List<String> files = new ArrayList<String>();
				for (String f : String.valueOf(d.containsKey("IMAGES") ? d.get("IMAGES") : d.get("FILENAME")).split(",")) {
					if (images.containsKey(f.trim())) {
						files.add(f.trim());
					}
				}
				if (empty(d.get("USERID"))) {
					json = obj("MSGID", "1", "RESULTMESSAGE", "no USERID");
				} else {
					Share s = post(d.get("USERID"), d.get("UNAME"), d.containsKey("MESSAGE") ? d.get("MESSAGE") : d.get("CONTENT"),
							d.get("POSITION"), files);
					json = obj("MSGID", "0", "FKSHARE", s.id);
				}
			} else {
				json = listShares(d);
			}
		} else {
			return text(404, "text/plain", "not found: " + page);
		}
		return text(200, "application/json", json);
	}

	private String listShares(Map<String, String> d) {
		boolean own = "PERLIST".equalsIgnoreCase(d.get("TYPE"));
		List<Share> all = new ArrayList<Share>(shares);
		Collections.reverse(all);
		int start = (int) StandInServer.parseLong(d.get("START"), 1), limit = (int) StandInServer.parseLong(d.get("LIMIT"), 10);
		List<String> items = new ArrayList<String>();
		int seen = 0;
		for (Share s : all) {
			if (own && !s.user.equals(d.get("USERID"))) {
				continue;
			}
			seen++;
			if (seen < start || items.size() >= limit) {
				continue;
			}
			List<String> imgs = new ArrayList<String>();
			for (String f : s.images) {
				imgs.add(imageJson(f));
			}
			if (own) {
				items.add(obj("CONTENT", s.message, "CREATETIME", String.valueOf(s.time), "FKSHARE", s.id, "POSITION", s.position,
						"IMAGEIDBIG", arr(imgs)));
				continue;
			}
			List<String> comments = new ArrayList<String>(), praises = new ArrayList<String>();
			for (String[] c : s.comments) {
				comments.add(obj("COMMENTID", c[0], "COMMENTMAN", c[1], "CONTENT", c[2], "CREATETIME", c[3], "COMMENTTO", c[4]));
			}
			for (String[] p : s.praises) {
				praises.add(obj("PRAISEID", p[0], "PRAISEURI", p[1]));
			}
			items.add(obj("MESSAGE", s.message, "USERID", s.user, "UNAME", s.uname, "TIME", String.valueOf(s.time), "FKSHARE",
					s.id, "POSITION", s.position, "LISTER", arr(comments), "IMAGEIDBIG", arr(imgs), "PRAISES", arr(praises)));
		}
		if (own && items.isEmpty()) {
			return obj("MSGID", "1", "RESULTMESSAGE", "no shares");
		}
		return obj("MSGID", "0", "RESULTMESSAGE", "ok", own ? "list" : "LIST", arr(items));
	}
}
