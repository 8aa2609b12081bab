/*
 * Stand-in for the IM server that the client library selsalin.ixtero talks to (XML stanzas over
 * TCP, port 5200), which cannot be had here; with its HTTP side (StandInHttp) for files, images,
 * message sync, the update check, the app center and the friends circle.
 *
 * It answers what the client sends (shared/gaps/protocol.md section 1): the stream opening with a
 * new stream id each time, the config query, jabber:iq:auth against the accounts of
 * standin-data.txt (a wrong password gets error 401; a second login of the same account and resource ends
 * the older session with the conflict stream error), the mobile config whose URLs point at the HTTP
 * side, presence, the time packet, chat routed to the receiver's open connections or kept for the
 * offline requests, receipts, groupchat fanned out to a room's members, rooms, departments, bind
 * groups, presence queries, vcards, withdraw, the service queue and the other requests of the
 * client, from the data file and what the clients have done since. State lives in memory only.
 *
 * Settings (system properties): standin.host (default 127.0.0.1), standin.data (data file path).
 * main takes [tcpPort [httpPort]] (default 5200, 9090).
 */
package standin;

import static standin.StandInXml.a;
import static standin.StandInXml.attr;
import static standin.StandInXml.el;
import static standin.StandInXml.esc;
import static standin.StandInXml.param;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.w3c.dom.Element;

public class StandInServer {

	static final String NS_OFFLINE = "http://jabber.org/protocol/offline";

	static final class User {
		final String name;
		final Map<String, String> v;
		final List<String> contacts = new ArrayList<String>();
		final List<String> notrouble = new ArrayList<String>();
		long modified;

		User(StandInData.Record r) {
			name = r.id;
			v = r.values;
		}
	}

	static final class Depart {
		String id, pid, name, priority;
	}

	static final class Group {
		String id, pid, name, type, owner, desc;
		List<String> members, managers;
	}

	static final class Room {
		String id, owner, name;
		List<String> users = new ArrayList<String>(), departs = new ArrayList<String>(), groups = new ArrayList<String>();
		boolean dismissed;
	}

	static final class Queue {
		String id;
		List<String> agents;
	}

	/** A customer-service session of a queue: waiting while agent is null. */
	static final class ChatSession {
		String id, queue, user, agent;
	}

	/** A message kept for the offline requests, or in the history for sync and roaming. */
	static final class Stored {
		String id, from, to, type, conid, xml, body, sendername, msguri;
		long time;
	}

	static final class FileItem {
		String name;
		byte[] data;
	}

	private final String host;
	private final String domain;
	private ServerSocket serverSocket;
	private StandInHttp http;
	private volatile boolean running;
	private final AtomicLong seq = new AtomicLong(System.currentTimeMillis() % 100000);

	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, Depart> departs = new LinkedHashMap<String, Depart>();
	final Map<String, Group> groups = new LinkedHashMap<String, Group>();
	final Map<String, Room> rooms = new LinkedHashMap<String, Room>();
	final Map<String, Queue> queues = new LinkedHashMap<String, Queue>();
	final List<StandInData.Record> records = new ArrayList<StandInData.Record>();
	final Map<String, String> serverValues = new LinkedHashMap<String, String>();
	final List<Session> sessions = new CopyOnWriteArrayList<Session>();
	final List<Stored> offline = new ArrayList<Stored>();
	final List<Stored> history = new ArrayList<Stored>();
	final Map<String, List<String>> withdrawn = new LinkedHashMap<String, List<String>>();
	final Map<String, FileItem> files = new LinkedHashMap<String, FileItem>();
	final List<ChatSession> chatSessions = new ArrayList<ChatSession>();
	private final long orgVersion = System.currentTimeMillis();

	private StandInServer(String host, String domain) {
		this.host = host;
		this.domain = domain;
	}

	/**
	 * Starts the stand-in on loopback (or the host of the setting standin.host): TCP on tcpPort,
	 * HTTP on httpPort, 0 = a free port.
	 */
	public static StandInServer start(int tcpPort, int httpPort) throws IOException {
		String host = System.getProperty("standin.host", "127.0.0.1");
		// the HTTP side comes first: the data file's ${http} values need its port
		StandInHttp http = new StandInHttp(host, httpPort);
		List<StandInData.Record> recs = StandInData.load(http.base());
		String domain = null;
		for (StandInData.Record r : recs) {
			if ("server".equals(r.kind)) {
				domain = r.get("domain");
			}
		}
		StandInServer s = new StandInServer(host, domain);
		s.init(recs);
		for (StandInData.Record r : s.records("update")) {
			FileItem f = new FileItem();
			f.name = r.get("apk");
			f.data = StandInData.read(f.name);
			s.files.put(f.name, f);
		}
		s.http = http;
		s.serverSocket = new ServerSocket();
		s.serverSocket.setReuseAddress(true);
		s.serverSocket.bind(new InetSocketAddress(InetAddress.getByName(host), tcpPort));
		s.running = true;
		http.start(s);
		Thread t = new Thread(s::acceptLoop, "standin-accept");
		t.setDaemon(true);
		t.start();
		return s;
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public int getHttpPort() {
		return http.getPort();
	}

	public String getHost() {
		return host;
	}

	/** The bodies POSTed to /v1register (the push token registrations), in order. */
	public List<String> getPushRegistrations() {
		return http.registrations();
	}

	public void stop() {
		running = false;
		try {
			serverSocket.close();
		} catch (IOException e) {
			// closing anyway
		}
		for (Session s : sessions) {
			s.close();
		}
		http.stop();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 5200;
		int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 9090;
		StandInServer s = start(port, httpPort);
		System.out.println("stand-in IM server: " + s.getHost() + ":" + s.getPort() + " (domain " + s.domain
				+ "), HTTP " + s.http.base() + "/ ; accounts: " + s.users.keySet());
		Thread.currentThread().join();
	}

	String domain() {
		return domain;
	}

	String httpBase() {
		return http.base();
	}

	String jid(String user) {
		return user + "@" + domain;
	}

	String roomJid(String room) {
		return room + "@conference." + domain;
	}

	String newId(String prefix) {
		return prefix + Long.toString(seq.incrementAndGet(), 36) + Long.toString(System.nanoTime() % 1000, 36);
	}

	/** The node of a JID (or the name itself). */
	static String node(String jid) {
		if (jid == null) {
			return null;
		}
		int at = jid.indexOf('@');
		String n = at >= 0 ? jid.substring(0, at) : jid;
		int slash = n.indexOf('/');
		return slash >= 0 ? n.substring(0, slash) : n;
	}

	// ---------------------------------------------------------------- data

	private void init(List<StandInData.Record> recs) {
		for (StandInData.Record r : recs) {
			if ("server".equals(r.kind)) {
				serverValues.putAll(r.values);
			} else if ("user".equals(r.kind)) {
				User u = new User(r);
				u.modified = orgVersion;
				users.put(u.name, u);
			} else if ("depart".equals(r.kind)) {
				Depart d = new Depart();
				d.id = r.id;
				d.pid = r.get("pid", "0");
				d.name = r.get("name", r.id);
				d.priority = r.get("priority", "0");
				departs.put(d.id, d);
			} else if ("bindgroup".equals(r.kind)) {
				Group g = new Group();
				g.id = r.id;
				g.pid = r.get("pid", "0");
				g.name = r.get("name", r.id);
				g.type = r.get("type", "0");
				g.owner = r.get("owner");
				g.desc = r.get("desc", "");
				g.members = r.list("members");
				g.managers = r.list("managers");
				groups.put(g.id, g);
			} else if ("room".equals(r.kind)) {
				Room m = new Room();
				m.id = r.id;
				m.owner = r.get("owner");
				m.name = r.get("name", r.id);
				m.users = r.list("users");
				m.departs = r.list("departs");
				m.groups = r.list("bindgroups");
				rooms.put(m.id, m);
			} else if ("queue".equals(r.kind)) {
				Queue q = new Queue();
				q.id = r.id;
				q.agents = r.list("agents");
				queues.put(q.id, q);
			} else {
				records.add(r);
			}
		}
		for (StandInData.Record r : recs) {
			if ("contacts".equals(r.kind) && users.containsKey(r.id)) {
				users.get(r.id).contacts.addAll(r.list("members"));
			} else if ("offline".equals(r.kind)) {
				String from = r.get("from"), to = r.get("to"), type = r.get("type", "chat");
				String xml = "<message" + a("id", r.id) + a("from", jid(from)) + a("to", jid(to)) + a("type", type) + ">"
						+ el("body", r.get("body")) + el("sendername", name(from)) + "</message>";
				offline.add(stored(r.id, from, to, type, null, xml, r.get("body"), null));
			}
		}
	}

	List<StandInData.Record> records(String kind) {
		List<StandInData.Record> res = new ArrayList<StandInData.Record>();
		for (StandInData.Record r : records) {
			if (kind.equals(r.kind)) {
				res.add(r);
			}
		}
		return res;
	}

	String name(String user) {
		User u = users.get(user);
		return u == null ? user : u.v.containsKey("name") ? u.v.get("name") : user;
	}

	/** The users of a department (not of its sub-departments). */
	List<String> departUsers(String departId) {
		List<String> res = new ArrayList<String>();
		for (User u : users.values()) {
			if (departId.equals(u.v.get("depart"))) {
				res.add(u.name);
			}
		}
		return res;
	}

	/** Members of a bind group; a user's own contacts group holds the user's contacts. */
	List<String> groupMembers(String gid) {
		if (gid != null && gid.endsWith("_mycontactgroup")) {
			User u = users.get(gid.substring(0, gid.length() - "_mycontactgroup".length()));
			return u == null ? new ArrayList<String>() : u.contacts;
		}
		Group g = groups.get(gid);
		return g == null ? null : g.members;
	}

	/** Everyone a groupchat to the room (or group_<id> of a bind group) reaches. */
	Set<String> roomMembers(String roomNode) {
		Set<String> res = new LinkedHashSet<String>();
		Room r = rooms.get(roomNode);
		if (r != null) {
			if (!r.dismissed) {
				if (r.owner != null) {
					res.add(r.owner);
				}
				res.addAll(r.users);
				for (String d : r.departs) {
					res.addAll(departUsers(d));
				}
				for (String g : r.groups) {
					List<String> m = groupMembers(g);
					if (m != null) {
						res.addAll(m);
					}
				}
			}
			return res;
		}
		String gid = roomNode != null && roomNode.startsWith("group_") ? roomNode.substring(6) : roomNode;
		List<String> m = groupMembers(gid);
		if (m != null) {
			res.addAll(m);
		}
		return res;
	}

	Stored stored(String id, String from, String to, String type, String conid, String xml, String body, String sendername) {
		Stored s = new Stored();
		s.id = id;
		s.from = from;
		s.to = to;
		s.type = type;
		s.conid = conid;
		s.xml = xml;
		s.body = body;
		s.sendername = sendername == null ? name(from) : sendername;
		s.time = System.currentTimeMillis();
		return s;
	}

	List<Session> sessionsOf(String user) {
		List<Session> res = new ArrayList<Session>();
		for (Session s : sessions) {
			if (user != null && user.equals(s.user)) {
				res.add(s);
			}
		}
		return res;
	}

	/** online, away, busy or offline (the values IxteroUserService reads as StatusType). */
	String statue(String user) {
		for (Session s : sessionsOf(user)) {
			if (s.available) {
				return s.show;
			}
		}
		return "offline";
	}

	/** Sends to every open connection of the user; false when there is none. */
	boolean sendTo(String user, String xml) {
		boolean sent = false;
		for (Session s : sessionsOf(user)) {
			s.send(xml);
			sent = true;
		}
		return sent;
	}

	// ---------------------------------------------------------------- connections

	private void acceptLoop() {
		while (running) {
			try {
				Socket sock = serverSocket.accept();
				Session s = new Session(sock);
				sessions.add(s);
				Thread t = new Thread(s, "standin-conn-" + sock.getPort());
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// stopped, or the accept failed: the loop ends when stopped
			}
		}
	}

	/** One client connection. */
	final class Session implements Runnable {
		final Socket socket;
		private OutputStream out;
		String streamId;
		String user;
		String resource = "android";
		String key;
		String show = "online";
		String status = "";
		boolean available;
		final Set<String> subs = new HashSet<String>();
		private volatile boolean closed;

		Session(Socket socket) {
			this.socket = socket;
		}

		String fullJid() {
			return jid(user) + "/" + resource;
		}

		public void run() {
			StandInXml.Splitter splitter = new StandInXml.Splitter();
			try {
				socket.setKeepAlive(true);
				out = socket.getOutputStream();
				Reader in = new InputStreamReader(socket.getInputStream(), "UTF-8");
				char[] buf = new char[8192];
				int n;
				while (!closed && (n = in.read(buf)) >= 0) {
					splitter.feed(buf, 0, n);
					String piece;
					while ((piece = splitter.next()) != null) {
						try {
							handle(this, piece);
						} catch (RuntimeException e) {
							// a stanza the stand-in can't handle gets no reply
						}
					}
				}
			} catch (IOException e) {
				// the client went away
			} finally {
				close();
			}
		}

		/** One stanza in one write, ASCII only. */
		void send(String xml) {
			if (closed || out == null) {
				return;
			}
			String ascii = StandInXml.ascii(xml);
			try {
				synchronized (this) {
					out.write(ascii.getBytes("US-ASCII"));
					out.flush();
				}
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			if (closed) {
				return;
			}
			closed = true;
			sessions.remove(this);
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
			if (user != null) {
				synchronized (StandInServer.this) {
					pushPresence(user);
				}
			}
		}
	}

	void handle(Session s, String piece) {
		if (piece.startsWith("<stream:stream")) {
			s.streamId = newId("sid");
			s.send("<stream:stream xmlns=\"jabber:client\" xmlns:stream=\"http://etherx.jabber.org/streams\" from=\""
					+ esc(domain) + "\" id=\"" + s.streamId + "\">");
			return;
		}
		if (piece.startsWith("</")) {
			s.close();
			return;
		}
		Element e = StandInXml.parse(piece);
		if (e == null) {
			return;
		}
		String tag = e.getTagName();
		synchronized (this) {
			if ("iq".equals(tag)) {
				String reply = iq(s, e, piece);
				if (reply != null) {
					s.send(reply);
				}
			} else if (s.user == null) {
				// ignored before auth
			} else if ("message".equals(tag)) {
				message(s, e, piece);
			} else if ("presence".equals(tag)) {
				presence(s, e, piece);
			}
		}
	}

	// ---------------------------------------------------------------- replies

	/** The result to an iq: its first child echoed (name and xmlns) with the attributes and content. */
	static String result(Element iq, String attrs, String inner) {
		Element x = StandInXml.children(iq).isEmpty() ? null : StandInXml.children(iq).get(0);
		String name = x == null ? "query" : x.getTagName();
		return "<iq type=\"result\"" + a("id", attr(iq, "id")) + "><" + name + a("xmlns", attr(x, "xmlns")) + attrs + ">"
				+ inner + "</" + name + "></iq>";
	}

	static String error(Element iq, int code) {
		Element x = StandInXml.children(iq).isEmpty() ? null : StandInXml.children(iq).get(0);
		String name = x == null ? "query" : x.getTagName();
		return "<iq type=\"error\"" + a("id", attr(iq, "id")) + "><" + name + a("xmlns", attr(x, "xmlns")) + "></" + name
				+ "><error code=\"" + code + "\"/></iq>";
	}

	/** Handles an iq of the client; returns the reply, or null when there is none to send. */
	String iq(Session s, Element iq, String raw) {
		String type = attr(iq, "type");
		if ("result".equals(type) || "error".equals(type)) {
			return null;
		}
		List<Element> kids = StandInXml.children(iq);
		Element x = kids.isEmpty() ? null : kids.get(0);
		String ns = x == null ? "" : String.valueOf(attr(x, "xmlns"));
		String action = attr(x, "action");
		boolean set = "set".equals(type);
		if ("jabber:iq:systemconfig".equals(ns)) {
			// once logged in also the session, the address and the HTTP port (read by the OEM managers)
			return result(iq, a("authtype", "plain"), s.user == null ? ""
					: el("ixtero_sessionid", s.key) + el("ixtero_address", host) + el("updateport", getHttpPort()));
		}
		if ("jabber:iq:auth".equals(ns)) {
			return auth(s, iq, x);
		}
		if ("jabber:iq:time".equals(ns)) {
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss");
			f.setTimeZone(TimeZone.getTimeZone("UTC"));
			return result(iq, "", el("utc", f.format(new Date())) + el("tz", "UTC"));
		}
		if ("m01".equals(ns)) {
			return result(iq, a("t", System.currentTimeMillis()), "");
		}
		if (s.user == null) {
			return error(iq, 401);
		}
		if ("jabber:iq:mbsystemconfig".equals(ns)) {
			return set ? noTrouble(s, iq, x, action) : mobileConfig(s, iq);
		}
		if ("jabber:iq:mbgetdepart".equals(ns) || "jabber:iq:mbgetaddrbookdepart".equals(ns)) {
			return depart(iq, x);
		}
		if ("jabber:iq:departupdate".equals(ns)) {
			return departUpdate(iq, x);
		}
		if ("jabber:iq:searchcontract".equals(ns)) {
			return search(iq, x);
		}
		if ("jabber:iq:getdepartuser".equals(ns)) {
			return set ? updateUser(s, iq, x) : result(iq, "", userXml(s.user, null));
		}
		if ("jabber:iq:bindgroup".equals(ns)) {
			return bindgroup(s, iq, x, action, set);
		}
		if ("jabber:iq:servicewicket".equals(ns)) {
			return wicket(s, iq, x);
		}
		if ("jabber:iq:mbgetpresence".equals(ns) || "jabber:iq:getpresence".equals(ns)) {
			return presenceQuery(s, iq, x);
		}
		if ("vcard-temp".equals(ns)) {
			return vcard(s, iq, x, set);
		}
		if ("jabber:iq:offlinefiletransfer".equals(ns)) {
			return fileUrl(iq, x, action);
		}
		if (NS_OFFLINE.equals(ns) || "jabber:iq:mbofflinemessage".equals(ns)) {
			return offlineRequest(s, iq, x, action);
		}
		if ("jabber:iq:msgsync".equals(ns)) {
			return msgsync(s, iq, x);
		}
		if ("jabber:iq:mucroom".equals(ns)) {
			return mucroom(s, iq, x, action);
		}
		if ("jabber:iq:withdrowmsg".equals(ns)) {
			return withdraw(s, iq, x, set, raw);
		}
		if ("jabber:iq:sessionmgr".equals(ns)) {
			return sessionmgr(s, iq, x, action);
		}
		if ("jabber:iq:video".equals(ns) || "jabber:iq:webrtc".equals(ns)) {
			sendTo(node(attr(iq, "to")), stamp(iq, raw, s));
			return null;
		}
		return misc(s, iq, x, ns, action);
	}

	private String auth(Session s, Element iq, Element x) {
		String name = param(x, "username");
		String pw = param(x, "password");
		User u = name == null ? null : users.get(name);
		if (u == null || pw == null || !pw.equals(u.v.get("password"))) {
			return error(iq, 401);
		}
		s.user = u.name;
		String res = param(x, "resource");
		if (res != null && res.length() > 0) {
			s.resource = res;
		}
		s.key = newId("sk");
		// a second login of the account and resource ends the older session with the conflict error
		for (Session o : sessionsOf(u.name)) {
			if (o != s && o.resource.equals(s.resource)) {
				o.send("<stream:error><conflict xmlns=\"urn:ietf:params:xml:ns:xmpp-streams\"/></stream:error>");
				o.close();
			}
		}
		s.available = true;
		s.show = "online";
		pushPresence(u.name);
		return "<iq type=\"result\"" + a("id", attr(iq, "id")) + a("to", s.fullJid())
				+ "><query xmlns=\"jabber:iq:auth\">" + el("url", httpBase() + "/appcenter?user=" + u.name) + "</query></iq>";
	}

	private String mobileConfig(Session s, Element iq) {
		String h = httpBase();
		User u = users.get(s.user);
		StringBuilder sb = new StringBuilder();
		sb.append(el("httpdownload", h + "/files/"));
		sb.append(el("urlsyncmsg", h + "/syncmsg"));
		sb.append(el("urlsynchead", h + "/head/"));
		sb.append(el("mobileupdate", h + "/update/ver_uc.json"));
		sb.append(el("urlpersoncycle", h + "/"));
		sb.append(el("streamid", s.key));
		sb.append(el("notrouble", join(u.notrouble)));
		sb.append(el("sendcheck", "1"));
		sb.append(el("revokedtime", serverValues.get("revokedtime")));
		sb.append(el("dutylevel", serverValues.get("dutylevel")));
		sb.append(el("mobileqrcode", h + "/files/qrcode"));
		sb.append(el("v1register", h + "/v1register"));
		sb.append(el("isgetoffmsg", "1"));
		sb.append(el("isnewsyncmsg", "0"));
		sb.append(el("orgname", serverValues.get("orgname")));
		return result(iq, "", sb.toString());
	}

	private String noTrouble(Session s, Element iq, Element x, String action) {
		User u = users.get(s.user);
		String data = param(x, "data");
		if (data != null) {
			for (String id : data.split(",")) {
				id = id.trim();
				if ("addnotrouble".equals(action) && id.length() > 0 && !u.notrouble.contains(id)) {
					u.notrouble.add(id);
				} else if ("removenotrouble".equals(action)) {
					u.notrouble.remove(id);
				}
			}
		}
		return result(iq, "", el("notrouble", join(u.notrouble)));
	}

	static String join(Collection<String> list) {
		StringBuilder sb = new StringBuilder();
		for (String s : list) {
			sb.append(sb.length() > 0 ? "," : "").append(s);
		}
		return sb.toString();
	}

	// ---------------------------------------------------------------- departments and users

	String departXml(Depart d) {
		return "<g" + a("id", d.id) + a("pid", d.pid) + a("name", d.name) + a("type", "0") + a("priority", d.priority)
				+ "/>";
	}

	/** A user element with the attributes IxteroCommonXmppUtils reads; extra attributes first. */
	String userXml(String name, String extra) {
		User u = users.get(name);
		if (u == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder("<user");
		sb.append(extra == null ? "" : extra).append(a("username", u.name)).append(a("name", name(u.name)));
		for (String k : new String[] { "nick", "label", "type", "mobile", "phone", "email", "sex", "priority", "voipphone",
				"voipphonepass", "duty", "dutylevel" }) {
			sb.append(a(k, u.v.get(k)));
		}
		return sb.append(a("pid", u.v.get("depart"))).append("/>").toString();
	}

	private String depart(Element iq, Element x) {
		String uid = param(x, "uid");
		if (uid != null && uid.length() > 0) {
			return result(iq, "", userXml(node(uid), null));
		}
		String pid = param(x, "did");
		if (pid == null || pid.length() == 0) {
			pid = "0";
		}
		StringBuilder sb = new StringBuilder();
		for (Depart d : departs.values()) {
			if (pid.equals(d.pid)) {
				sb.append(departXml(d));
			}
		}
		for (String u : departUsers(pid)) {
			sb.append(userXml(u, null));
		}
		return result(iq, "", sb.toString());
	}

	private long orgStamp() {
		long t = orgVersion;
		for (User u : users.values()) {
			t = Math.max(t, u.modified);
		}
		return t;
	}

	private String departUpdate(Element iq, Element x) {
		String pid = param(x, "pid");
		long since = parseLong(param(x, "updatetime"), -1);
		String now = String.valueOf(orgStamp());
		if (pid == null || "0".equals(pid)) {
			int flag = since < orgVersion ? 1 : 0;
			return result(iq, a("updateflag", flag) + a("updatetime", now), "");
		}
		StringBuilder sb = new StringBuilder();
		for (String u : departUsers(pid)) {
			if (users.get(u).modified > since) {
				sb.append(userXml(u, a("action", "update")));
			}
		}
		return result(iq, a("updatetime", now), sb.toString());
	}

	static long parseLong(String s, long def) {
		try {
			return s == null ? def : Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private String search(Element iq, Element x) {
		String key = param(x, "key");
		key = key == null ? "" : key.toLowerCase();
		int start = (int) parseLong(param(x, "start"), 0), size = (int) parseLong(param(x, "size"), 20);
		List<String> hits = new ArrayList<String>();
		for (User u : users.values()) {
			String hay = (u.name + " " + name(u.name) + " " + u.v.get("mobile") + " " + u.v.get("email")).toLowerCase();
			if (hay.contains(key)) {
				hits.add(u.name);
			}
		}
		StringBuilder sb = new StringBuilder();
		for (int i = Math.max(0, start); i < hits.size() && i < start + size; i++) {
			sb.append(userXml(hits.get(i), null));
		}
		return result(iq, a("count", hits.size()), sb.toString());
	}

	/** Profile update of the sender; a mobile, email or nick held by someone else is refused. */
	private String updateUser(Session s, Element iq, Element x) {
		User u = users.get(s.user);
		boolean mobileTaken = takenByOther(u, "mobile", param(x, "mobile"));
		boolean emailTaken = takenByOther(u, "email", param(x, "email"));
		String nick = param(x, "nick");
		boolean nickTaken = takenByOther(u, "nick", nick) || takenByOther(u, "name", nick);
		for (String k : new String[] { "phone", "mobile", "email", "label", "nick" }) {
			String v = param(x, k);
			boolean refused = ("mobile".equals(k) && mobileTaken) || ("email".equals(k) && emailTaken)
					|| ("nick".equals(k) && nickTaken);
			if (v != null && !refused) {
				u.v.put(k, v);
			}
		}
		u.modified = System.currentTimeMillis();
		return result(iq, "", "<user" + a("mobileExists", mobileTaken ? "1" : "0") + a("emailExists", emailTaken ? "1" : "0")
				+ "/>" + (nickTaken ? el("namerror", "The nick is taken") : ""));
	}

	private boolean takenByOther(User me, String key, String value) {
		if (value == null || value.length() == 0) {
			return false;
		}
		for (User u : users.values()) {
			if (u != me && value.equalsIgnoreCase(u.v.get(key))) {
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- bind groups

	private String groupXml(Group g, String user, String inner) {
		boolean manager = user.equals(g.owner) || g.managers.contains(user);
		return "<bindgroup" + a("groupid", g.id) + a("name", g.name) + a("description", g.desc) + a("type", g.type)
				+ a("ismanager", manager ? "1" : "0") + a("usercount", g.members.size()) + a("creator", g.owner)
				+ (inner.length() == 0 ? "/>" : ">" + inner + "</bindgroup>");
	}

	private boolean visible(Group g, String user) {
		return g.members.contains(user) || user.equals(g.owner);
	}

	private String groupTree(String pid, Set<String> shown, String user) {
		StringBuilder sb = new StringBuilder();
		for (Group g : groups.values()) {
			if (shown.contains(g.id) && pid.equals(g.pid)) {
				sb.append(groupXml(g, user, groupTree(g.id, shown, user)));
			}
		}
		return sb.toString();
	}

	private String bindgroup(Session s, Element iq, Element x, String action, boolean set) {
		String gid = param(x, "groupid");
		if (!set) {
			if ("getuser".equals(action)) {
				List<String> m = groupMembers(gid);
				if (m == null) {
					return error(iq, 404);
				}
				Group g = groups.get(gid);
				StringBuilder sb = new StringBuilder();
				for (String u : m) {
					boolean creator = g == null ? false : u.equals(g.owner);
					boolean manager = g == null ? false : creator || g.managers.contains(u);
					sb.append(userXml(u, a("jid", jid(u)) + a("creator", creator ? "1" : "0") + a("manager", manager ? "1" : "0")));
				}
				return result(iq, "", sb.toString());
			}
			if ("getgroup".equals(action)) {
				Group g = groups.get(gid);
				if (g == null && gid != null && gid.endsWith("_mycontactgroup")) {
					return result(iq, "", contactsGroupXml(s.user));
				}
				return g == null ? error(iq, 404) : result(iq, "", groupXml(g, s.user, ""));
			}
			String user = node(param(x, "jid"));
			user = user == null ? s.user : user;
			if ("1".equals(attr(x, "type"))) {
				return result(iq, "", contactsGroupXml(user));
			}
			Set<String> shown = new LinkedHashSet<String>();
			for (Group g : groups.values()) {
				for (Group p = g; p != null && visible(g, user) && !"1".equals(g.type); p = groups.get(p.pid)) {
					shown.add(p.id);
				}
			}
			Set<String> tops = new LinkedHashSet<String>();
			for (String id : shown) {
				Group g = groups.get(id);
				if (!shown.contains(g.pid)) {
					tops.add(g.pid);
				}
			}
			StringBuilder sb = new StringBuilder();
			for (String top : tops) {
				sb.append(groupTree(top, shown, user));
			}
			return result(iq, "", sb.toString());
		}
		Element bg = StandInXml.find(x, "bindgroup");
		if ("add".equals(action)) {
			String id = gid != null ? gid : attr(bg, "groupid");
			if (id == null || groups.containsKey(id)) {
				return error(iq, 409);
			}
			Group g = new Group();
			g.id = id;
			g.pid = "0";
			g.name = attr(bg, "name") == null ? id : attr(bg, "name");
			g.type = "0";
			g.owner = s.user;
			g.desc = "";
			g.members = new ArrayList<String>();
			g.members.add(s.user);
			g.managers = new ArrayList<String>();
			groups.put(id, g);
			return result(iq, "", "");
		}
		Group g = groups.get(gid);
		if ("delete".equals(action)) {
			return groups.remove(gid) == null ? error(iq, 404) : result(iq, "", "");
		}
		if ("update".equals(action)) {
			if (g == null) {
				return error(iq, 404);
			}
			if (attr(bg, "name") != null) {
				g.name = attr(bg, "name");
			}
			if (attr(bg, "description") != null) {
				g.desc = attr(bg, "description");
			}
			return result(iq, "", "");
		}
		List<String> members = groupMembers(gid);
		if (members == null) {
			return error(iq, 404);
		}
		for (Element ue : StandInXml.findAll(x, "user")) {
			String u = node(attr(ue, "jid"));
			if ("delete".equals(attr(ue, "action"))) {
				members.remove(u);
			} else if (u != null && users.containsKey(u) && !members.contains(u)) {
				members.add(u);
			}
		}
		return result(iq, "", "");
	}

	private String contactsGroupXml(String user) {
		User u = users.get(user);
		return "<bindgroup" + a("groupid", user + "_mycontactgroup") + a("name", "My Contacts") + a("description", "")
				+ a("type", "1") + a("ismanager", "1") + a("usercount", u == null ? 0 : u.contacts.size()) + "/>";
	}

	private String wicket(Session s, Element iq, Element x) {
		String type = param(x, "type");
		String user = node(param(x, "jid"));
		user = user == null ? s.user : user;
		StringBuilder sb = new StringBuilder();
		for (Group g : groups.values()) {
			if ((type == null || type.equals(g.type)) && visible(g, user)) {
				boolean manager = user.equals(g.owner) || g.managers.contains(user);
				sb.append("<bindgroup" + a("groupid", g.id) + a("name", g.name) + a("usercount", g.members.size())
						+ a("description", g.desc) + a("ismanager", manager ? "1" : "0") + a("type", g.type) + "/>");
			}
		}
		return result(iq, "", sb.toString());
	}

	// ---------------------------------------------------------------- presence

	static String statueOf(String show) {
		if (show == null || show.length() == 0 || "chat".equals(show) || "online".equals(show)) {
			return "online";
		}
		if ("busy".equals(show) || "onbusy".equals(show) || "dnd".equals(show)) {
			return "busy";
		}
		if ("offline".equals(show)) {
			return "offline";
		}
		return "away".equals(show) || "xa".equals(show) ? "away" : "online";
	}

	private void presence(Session s, Element e, String raw) {
		if (attr(e, "to") != null && node(attr(e, "to")).length() > 0 && users.containsKey(node(attr(e, "to")))) {
			sendTo(node(attr(e, "to")), stamp(e, raw, s));
			return;
		}
		String show = param(e, "show");
		s.available = !"unavailable".equals(attr(e, "type")) && !"offline".equals(show);
		s.show = s.available ? statueOf(show) : "offline";
		String status = param(e, "status");
		s.status = status == null ? "" : status;
		pushPresence(s.user);
	}

	/** Tells every connection that watches the user about the user's present state. */
	void pushPresence(String user) {
		String statue = statue(user);
		String status = "";
		String res = "android";
		for (Session o : sessionsOf(user)) {
			if (o.available) {
				status = o.status;
				res = o.resource;
				break;
			}
		}
		for (Session o : sessions) {
			if (o.user != null && !o.user.equals(user) && o.subs.contains(user)) {
				String show = "online".equals(statue) ? "chat" : statue;
				o.send("<presence" + a("from", jid(user) + "/" + res) + a("to", jid(o.user))
						+ ("offline".equals(statue) ? a("type", "unavailable") : "") + ">" + el("show", show)
						+ (status.length() > 0 ? el("status", status) : "") + "</presence>");
			}
		}
	}

	private String presenceQuery(Session s, Element iq, Element x) {
		List<String> targets = new ArrayList<String>();
		String jids = param(x, "jids", "jid"), pid = param(x, "pid"), bgid = param(x, "bgid");
		if (jids != null && jids.length() > 0) {
			for (String j : jids.split(",")) {
				if (j.trim().length() > 0) {
					targets.add(node(j.trim()));
				}
			}
		} else if (pid != null && pid.length() > 0) {
			targets.addAll(departUsers(pid));
		} else if (bgid != null && bgid.length() > 0) {
			List<String> m = groupMembers(bgid);
			if (m != null) {
				targets.addAll(m);
			}
		}
		boolean subscribe = "true".equalsIgnoreCase(param(x, "subscribe"));
		StringBuilder sb = new StringBuilder();
		for (String u : targets) {
			if (users.containsKey(u)) {
				if (subscribe) {
					s.subs.add(u);
				}
				String status = "";
				for (Session o : sessionsOf(u)) {
					status = o.available ? o.status : status;
				}
				sb.append("<presence" + a("jid", jid(u)) + a("username", u) + a("statue", statue(u)) + a("showstr", status)
						+ "/>");
			}
		}
		return result(iq, "", sb.toString());
	}

	// ---------------------------------------------------------------- vcard and files

	private String vcard(Session s, Element iq, Element x, boolean set) {
		if (set) {
			User me = users.get(s.user);
			Element photo = StandInXml.find(x, "PHOTO");
			if (photo != null) {
				String t = param(photo, "TYPE"), bin = param(photo, "BINVAL");
				me.v.put("phototype", t == null ? "image/jpeg" : t.trim());
				me.v.put("photo", bin == null ? "" : bin.trim());
			}
			String nick = param(x, "NICKNAME");
			if (nick != null) {
				me.v.put("nick", nick);
			}
			me.modified = System.currentTimeMillis();
			return result(iq, "", "");
		}
		String target = node(attr(iq, "to"));
		User u = users.get(target == null || target.length() == 0 ? s.user : target);
		if (u == null) {
			return error(iq, 404);
		}
		StringBuilder sb = new StringBuilder();
		String photo = u.v.get("photo");
		if (photo != null && photo.length() > 0) {
			sb.append("<PHOTO>" + el("TYPE", u.v.get("phototype")) + el("BINVAL", photo) + "</PHOTO>");
		}
		sb.append(el("FN", name(u.name))).append(el("NICKNAME", u.v.get("nick"))).append(el("ORGUNIT", u.v.get("duty")));
		return result(iq, "", sb.toString());
	}

	private String fileUrl(Element iq, Element x, String action) {
		String sid = param(x, "streamid");
		try {
			sid = sid == null ? "" : URLEncoder.encode(sid, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		if ("httpdownload".equals(action)) {
			return result(iq, "", el("httpdownload", httpBase() + "/files/" + sid));
		}
		return result(iq, "", "<serveruser" + a("jid", jid("fileserver")) + "/>" + el("httpupload", httpBase() + "/upload"));
	}

	// ---------------------------------------------------------------- messages

	/** The stanza as the client wrote it, with from stamped when the client left it out. */
	String stamp(Element e, String raw, Session s) {
		if (attr(e, "from") != null) {
			return raw;
		}
		String from = "groupchat".equals(attr(e, "type")) && attr(e, "to") != null
				? node(attr(e, "to")) + "@conference." + domain + "/" + s.user : jid(s.user);
		int at = raw.indexOf('<') + 1 + e.getTagName().length();
		return raw.substring(0, at) + a("from", from) + raw.substring(at);
	}

	private void message(Session s, Element e, String raw) {
		String to = attr(e, "to");
		if (to == null) {
			return;
		}
		String type = attr(e, "type") == null ? "chat" : attr(e, "type");
		boolean receipt = StandInXml.find(e, "confirm") != null;
		String xml = stamp(e, raw, s);
		String id = attr(e, "id");
		Element body = StandInXml.find(e, "body");
		String bodyText = body == null ? null : body.getTextContent();
		String sendername = param(e, "sendername");
		if ("groupchat".equals(type)) {
			String room = node(to);
			Set<String> members = roomMembers(room);
			for (String m : members) {
				if (!m.equals(s.user) && !sendTo(m, xml) && !receipt) {
					offline.add(stored(id, s.user, m, type, roomJid(room), xml, bodyText, sendername));
				}
			}
			if (!receipt) {
				history.add(stored(id, s.user, null, type, roomJid(room), xml, bodyText, sendername));
			}
		} else {
			String target = node(to);
			if (!sendTo(target, xml) && !receipt && users.containsKey(target)) {
				offline.add(stored(id, s.user, target, type, null, xml, bodyText, sendername));
			}
			if (!receipt) {
				history.add(stored(id, s.user, target, type, null, xml, bodyText, sendername));
			}
		}
		while (history.size() > 5000) {
			history.remove(0);
		}
		if (!receipt && id != null) {
			// the server's own receipt, read by IxteroSendCheckManager
			s.send("<iq type=\"set\"" + a("id", newId("cs")) + "><x xmlns=\"mobile:confsend\">" + el("msgid", id) + "</x></iq>");
		}
	}

	/** The offline messages of the user that the filter keeps, taken out of the store. */
	private List<Stored> takeOffline(String user, String sender, String conid, String msgtype, long after) {
		List<Stored> res = new ArrayList<Stored>();
		for (Iterator<Stored> it = offline.iterator(); it.hasNext();) {
			Stored m = it.next();
			boolean hit = user.equals(m.to) && m.time > after
					&& (sender == null || (m.conid == null && node(sender).equals(m.from)))
					&& (conid == null || node(conid).equals(node(m.conid)))
					&& (msgtype == null || msgtype.equals(m.type));
			if (hit) {
				res.add(m);
				it.remove();
			}
		}
		return res;
	}

	private List<Stored> offlineOf(String user) {
		List<Stored> res = new ArrayList<Stored>();
		for (Stored m : offline) {
			if (user.equals(m.to)) {
				res.add(m);
			}
		}
		return res;
	}

	/** The numeric conversation type: 0 single, 1 bind group, 2 room, 3 broadcast, 4 system. */
	static String chattype(Stored m) {
		if ("groupchat".equals(m.type)) {
			return node(m.conid).startsWith("group_") ? "1" : "2";
		}
		return "broadcast".equals(m.type) ? "3" : "system".equals(m.type) ? "4" : "0";
	}

	private String offlineRequest(Session s, Element iq, Element x, String action) {
		if ("count".equals(action) || "getcount".equals(action)) {
			return result(iq, "", "<fetch" + a("count", offlineOf(s.user).size()) + "/>");
		}
		if ("list".equals(action)) {
			Map<String, List<Stored>> byTarget = new LinkedHashMap<String, List<Stored>>();
			for (Stored m : offlineOf(s.user)) {
				String k = "groupchat".equals(m.type) ? m.conid : "chat".equals(m.type) ? "chat:" + m.from : m.type;
				if (!byTarget.containsKey(k)) {
					byTarget.put(k, new ArrayList<Stored>());
				}
				byTarget.get(k).add(m);
			}
			StringBuilder sb = new StringBuilder();
			for (List<Stored> l : byTarget.values()) {
				Stored m = l.get(l.size() - 1);
				Room r = m.conid == null ? null : rooms.get(node(m.conid));
				Group g = m.conid == null ? null : groups.get(node(m.conid).replaceFirst("^group_", ""));
				String rname = r != null ? r.name : g != null ? g.name : null;
				sb.append("<confiditem" + a("count", l.size()) + a("type", m.type) + a("conid", m.conid)
						+ a("sender", jid(m.from)) + a("sendername", m.sendername) + a("receiver", rname) + "/>");
			}
			return result(iq, "", sb.toString());
		}
		if ("fetch".equals(action)) {
			for (Stored m : takeOffline(s.user, attr(x, "sender"), attr(x, "conid"), attr(x, "msgtype"), -1)) {
				s.send(m.xml);
			}
			return result(iq, "", "");
		}
		if ("getmessage".equals(action)) {
			StringBuilder sb = new StringBuilder();
			for (Stored m : takeOffline(s.user, null, null, null, -1)) {
				Room r = m.conid == null ? null : rooms.get(node(m.conid));
				sb.append("<item" + a("msguri", m.msguri == null ? m.id : m.msguri) + a("time", m.time) + a("msgtype", m.type)
						+ a("username", m.to) + a("msgsize", m.body == null ? 0 : m.body.length()) + a("chattype", chattype(m))
						+ a("confid", m.conid == null ? null : node(m.conid)) + a("sender", m.from)
						+ a("sendername", m.sendername) + a("confname", r == null ? null : r.name) + ">" + esc(m.body)
						+ "</item>");
			}
			return result(iq, "", sb.toString());
		}
		return result(iq, "", "");
	}

	private String msgsync(Session s, Element iq, Element x) {
		if ("getroam".equals(param(x, "st"))) {
			long et = parseLong(param(x, "et"), 0);
			int limit = (int) parseLong(param(x, "l"), 20);
			String receiver = node(param(x, "r")), confid = node(param(x, "ci"));
			List<Stored> hits = new ArrayList<Stored>();
			for (Stored m : history) {
				boolean mine = confid != null ? confid.equals(node(m.conid))
						: m.conid == null && ((s.user.equals(m.from) && (receiver == null || receiver.equals(m.to)))
								|| (s.user.equals(m.to) && (receiver == null || receiver.equals(m.from))));
				if (mine && (et <= 0 || m.time < et)) {
					hits.add(m);
				}
			}
			StringBuilder sb = new StringBuilder();
			for (Stored m : hits.subList(Math.max(0, hits.size() - limit), hits.size())) {
				sb.append(el("msg", m.xml));
			}
			return result(iq, "", sb.toString());
		}
		for (Stored m : takeOffline(s.user, null, null, null, parseLong(param(x, "bt"), -1))) {
			s.send(m.xml);
		}
		return result(iq, "", "");
	}

	/** Hands the user's offline messages in the time window to the HTTP sync, taking them out. */
	List<Stored> takeForSync(String user, String sender, String conid, String type, long after, long before) {
		List<Stored> res = new ArrayList<Stored>();
		for (Stored m : takeOffline(user, sender, conid, type, after)) {
			if (before <= 0 || m.time <= before) {
				res.add(m);
			} else {
				offline.add(m);
			}
		}
		return res;
	}

	private String withdraw(Session s, Element iq, Element x, boolean set, String raw) {
		if (!set) {
			List<String> kept = withdrawn.remove(s.user);
			if (kept != null) {
				for (String w : kept) {
					s.send(w);
				}
			}
			return result(iq, "", "");
		}
		String msgid = param(x, "msgid"), msguri = param(x, "msguri");
		for (List<Stored> list : java.util.Arrays.asList(offline, history)) {
			for (Iterator<Stored> it = list.iterator(); it.hasNext();) {
				Stored m = it.next();
				if (s.user.equals(m.from) && ((msgid != null && msgid.equals(m.id)) || (msguri != null && msguri.equals(m.msguri)))) {
					it.remove();
				}
			}
		}
		String roomtype = param(x, "roomtype");
		Set<String> targets = new LinkedHashSet<String>();
		if ("2".equals(roomtype) || "3".equals(roomtype)) {
			targets.addAll(roomMembers(node(param(x, "sessionkey"))));
		} else {
			targets.add(node(attr(iq, "to")));
		}
		targets.remove(s.user);
		String fwd = stamp(iq, raw, s);
		for (String t : targets) {
			if (users.containsKey(t) && !sendTo(t, fwd)) {
				if (!withdrawn.containsKey(t)) {
					withdrawn.put(t, new ArrayList<String>());
				}
				withdrawn.get(t).add(fwd);
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- rooms

	private String roomXml(Room r) {
		StringBuilder sb = new StringBuilder("<mucroom>");
		sb.append(el("owner", r.owner)).append(el("displayname", r.name)).append(el("count", roomMembers(r.id).size()));
		if (r.dismissed) {
			sb.append("<dismiss/>");
		}
		sb.append("<bindgroup>");
		for (String g : r.groups) {
			sb.append("<item" + a("id", g) + a("name", groups.containsKey(g) ? groups.get(g).name : g) + "/>");
		}
		sb.append("</bindgroup><depart>");
		for (String d : r.departs) {
			sb.append("<item" + a("id", d) + a("name", departs.containsKey(d) ? departs.get(d).name : d) + "/>");
		}
		sb.append("</depart><user>");
		for (String u : r.users) {
			sb.append("<item" + a("id", u) + a("name", name(u)) + "/>");
		}
		return sb.append("</user></mucroom>").toString();
	}

	private String mucroom(Session s, Element iq, Element x, String action) {
		String roomId = node(attr(iq, "to"));
		if (roomId == null || roomId.length() == 0) {
			roomId = node(param(x, "roomid", "roomjid", "id"));
		}
		Room r = rooms.get(roomId);
		if ("create".equals(action)) {
			if (r == null) {
				r = new Room();
				r.id = roomId;
				r.owner = s.user;
				r.name = param(x, "name", "displayname") == null ? roomId : param(x, "name", "displayname");
				r.users.add(s.user);
				rooms.put(roomId, r);
			} else if (r.dismissed) {
				return error(iq, 409);
			}
			return result(iq, a("roomid", roomId), "");
		}
		if (r == null) {
			return error(iq, 404);
		}
		if ("get".equals(action) || action == null) {
			return result(iq, "", roomXml(r));
		}
		if ("invite".equals(action)) {
			addItems(x, "user", r.users, true);
			addItems(x, "depart", r.departs, false);
			addItems(x, "bindgroup", r.groups, false);
			return result(iq, "", "");
		}
		if ("dismiss".equals(action) || "destroy".equals(action)) {
			if (!s.user.equals(r.owner)) {
				return error(iq, 403);
			}
			Set<String> members = roomMembers(r.id);
			r.dismissed = true;
			for (String m : members) {
				sendTo(m, "<iq type=\"set\"" + a("id", newId("dm")) + "><x xmlns=\"jabber:iq:mucroom\">" + el("id", roomJid(r.id))
						+ "<dismiss/></x></iq>");
			}
			return result(iq, "", "");
		}
		if ("quit".equals(action) || "leave".equals(action)) {
			r.users.remove(s.user);
			return result(iq, "", "");
		}
		return result(iq, "", "");
	}

	private void addItems(Element x, String section, List<String> into, boolean people) {
		for (Element sec : StandInXml.findAll(x, section)) {
			for (Element item : StandInXml.children(sec)) {
				String id = people ? node(attr(item, "id")) : attr(item, "id");
				if (id != null && !into.contains(id) && (!people || users.containsKey(id))) {
					into.add(id);
				}
			}
		}
	}

	// ---------------------------------------------------------------- service queue

	private ChatSession chatSession(String id) {
		for (ChatSession c : chatSessions) {
			if (c.id.equals(id)) {
				return c;
			}
		}
		return null;
	}

	/** Gives waiting sessions of the queue to free online agents, in order of arrival. */
	private void assignAgents(String queueId) {
		Queue q = queues.get(queueId);
		if (q == null) {
			return;
		}
		for (ChatSession c : chatSessions) {
			if (c.queue.equals(queueId) && c.agent == null) {
				for (String agent : q.agents) {
					boolean busy = false;
					for (ChatSession o : chatSessions) {
						busy |= agent.equals(o.agent);
					}
					if (!busy && !"offline".equals(statue(agent)) && !agent.equals(c.user)) {
						c.agent = agent;
						sendTo(agent, "<iq type=\"set\"" + a("id", newId("ss")) + "><x xmlns=\"jabber:iq:sessionmgr\""
								+ a("action", "sessionstart") + ">" + el("sessionid", c.id) + el("userjid", jid(c.user))
								+ el("queueid", c.queue) + "</x></iq>");
						break;
					}
				}
			}
		}
	}

	private int waitingBefore(ChatSession c) {
		int n = 1;
		for (ChatSession o : chatSessions) {
			if (o == c) {
				return n;
			}
			if (o.queue.equals(c.queue) && o.agent == null) {
				n++;
			}
		}
		return n;
	}

	private String sessionmgr(Session s, Element iq, Element x, String action) {
		String sid = param(x, "sessionid");
		ChatSession c = sid == null ? null : chatSession(sid);
		if ("sessionend".equals(action)) {
			if (c != null) {
				chatSessions.remove(c);
				String other = s.user.equals(c.user) ? c.agent : c.user;
				if (other != null) {
					sendTo(other, "<iq type=\"set\"" + a("id", newId("se")) + "><x xmlns=\"jabber:iq:sessionmgr\""
							+ a("action", "sessionend") + ">" + el("sessionid", c.id) + "</x></iq>");
				}
				assignAgents(c.queue);
			}
			return "get".equals(attr(iq, "type")) ? result(iq, "", "") : null;
		}
		if ("sessionquery".equals(action)) {
			String result = c == null ? "ended" : c.agent == null ? "waiting" : "active";
			return result(iq, a("action", action), el("sessionid", c == null ? sid : c.id)
					+ el("openchatwin", c != null && c.agent != null ? "1" : "0") + el("result", result));
		}
		String queueId = param(x, "queueid");
		if (c == null) {
			if (sid != null || !queues.containsKey(queueId)) {
				return error(iq, 404);
			}
			for (ChatSession o : chatSessions) {
				if (o.queue.equals(queueId) && o.user.equals(s.user)) {
					c = o;
				}
			}
			if (c == null) {
				c = new ChatSession();
				c.id = newId("cs");
				c.queue = queueId;
				c.user = s.user;
				chatSessions.add(c);
			}
		}
		assignAgents(c.queue);
		String inner = el("sessionid", c.id) + el("queueid", c.queue);
		if (c.agent != null) {
			inner += el("beforecount", 0) + el("service", jid(c.agent)) + el("startchat", 1) + el("tip", "Connected to " + c.agent);
		} else {
			inner += el("beforecount", waitingBefore(c)) + el("startchat", 0) + el("tip", "Waiting for a free agent");
		}
		return result(iq, a("action", action), inner);
	}

	// ---------------------------------------------------------------- the rest

	private String misc(Session s, Element iq, Element x, String ns, String action) {
		if ("jabber:iq:signusers".equals(ns) || "jabber:iq:invite".equals(ns) || "jabber:iq:vote".equals(ns)) {
			String what = ns.substring(ns.lastIndexOf(':') + 1);
			String msg = "signusers".equals(what) ? "Signed in at " + param(x, "date", "address")
					: "invite".equals(what) ? "Invitation sent to " + param(x, "phone", "name") : "Vote recorded";
			return result(iq, "", el("msg", msg));
		}
		if ("jabber:iq:appstate".equals(ns)) {
			StringBuilder sb = new StringBuilder();
			for (StandInData.Record app : records("app")) {
				sb.append(el("appid", app.id)).append(el("appname", app.get("name"))).append(el("flag", app.get("flag", "1")));
			}
			return result(iq, "", sb.toString());
		}
		if ("jabber:iq:shequn".equals(ns)) {
			StringBuilder sb = new StringBuilder();
			String user = node(param(x, "jid"));
			for (StandInData.Record q : records("shequn")) {
				if ("users".equals(action) && q.id.equals(param(x, "shequnuri"))) {
					for (String u : q.list("members")) {
						sb.append("<shequnuser" + a("id", u) + a("name", name(u)) + "/>");
					}
				} else if (!"users".equals(action) && q.list("members").contains(user == null ? s.user : user)) {
					sb.append("<shequnonline" + a("shequnuri", q.id) + a("shequnname", q.get("name")) + "/>");
				}
			}
			return result(iq, "", sb.toString());
		}
		if ("jabber:iq:robot".equals(ns)) {
			String q = String.valueOf(param(x, "question")).toLowerCase();
			String answer = "Sorry, no answer for that question.";
			for (StandInData.Record r : records("robot")) {
				if (q.contains(r.id.toLowerCase())) {
					answer = r.get("answer");
					break;
				}
			}
			return result(iq, "", el("answer", answer));
		}
		if ("jabber:iq:gongzhong".equals(ns)) {
			for (StandInData.Record r : records("gongzhong")) {
				if (r.id.equals(param(x, "username"))) {
					return result(iq, "", "<data>" + StandInHttp.escText(r.get("menu")) + "</data>");
				}
			}
			return error(iq, 404);
		}
		if ("jabber:iq:adduseroftenmobile".equals(ns)) {
			User from = users.get(node(param(x, "fromuser")));
			String to = node(param(x, "touser"));
			boolean ok = from != null && users.containsKey(to);
			if (ok && !from.contacts.contains(to)) {
				from.contacts.add(to);
			}
			return result(iq, "", el("result", ok ? "1" : "0"));
		}
		if ("jabber:iq:isfriend".equals(ns)) {
			User u = users.get(node(param(x, "username")));
			String other = node(param(x, "userid"));
			boolean friend = u != null && u.contacts.contains(other);
			return result(iq, "", el("result", friend ? "1" : "0")
					+ el("mobile", friend && users.containsKey(other) ? users.get(other).v.get("mobile") : ""));
		}
		if ("jabber:iq:authority".equals(ns) || "jabber:iq:cleartime".equals(ns)) {
			User u = users.get(node(param(x, "username")));
			if (u == null) {
				return result(iq, "", el("msg", "no such user"));
			}
			if ("jabber:iq:cleartime".equals(ns)) {
				return result(iq, "", el("username", u.name) + el("time", u.v.containsKey("cleartime") ? u.v.get("cleartime")
						: serverValues.get("cleartime")));
			}
			StringBuilder sb = new StringBuilder(el("username", u.name));
			for (String k : new String[] { "bindgroup", "sendfile", "loginpc", "longinmb" }) {
				sb.append(el(k, u.v.containsKey(k) ? u.v.get(k) : "1"));
			}
			return result(iq, "", sb.toString());
		}
		if ("jabber:iq:getwebclient".equals(ns)) {
			return result(iq, "", "<url" + a("type", attr(StandInXml.find(x, "url"), "type")) + ">"
					+ esc(httpBase() + "/webclient/history?user=" + s.user) + "</url>");
		}
		if ("jabber:iq:mbaffiche".equals(ns)) {
			String id = param(x, "id", "newsid");
			StringBuilder sb = new StringBuilder();
			for (StandInData.Record n : records("news")) {
				boolean one = id != null && id.length() > 0 && !"0".equals(id);
				if (!one || n.id.equals(id)) {
					sb.append("<affiche" + a("id", n.id) + a("title", n.get("title")) + a("time", n.get("time"))
							+ (one ? ">" + el("content", n.get("content")) + "</affiche>" : "/>"));
				}
			}
			return result(iq, "", sb.toString());
		}
		return result(iq, "", "");
	}
}
