/*
 * Opens a plain TCP socket to the server and sends a stream header, then starts a daemon thread
 * that appends every chunk read to received. The constructor blocks until the server's header with
 * an id arrives and takes the domain from its from attribute. It then sends a jabber:iq:auth login
 * with the password user plus "123" and waits for the reply. After that, send and waitFor let a
 * test write raw stanzas and poll for text in what has arrived.
 */
package com.ralbenor.ixtero;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** A second user signed in at the stand-in over a bare socket, to send stanzas and see what reaches him. */
public class RawPeer {
	private final Socket socket;
	/** All that has arrived from the server. */
	public final StringBuffer received = new StringBuffer();
	public final String domain;

	public RawPeer(String host, int port, String user) throws IOException {
		socket = new Socket(host, port);
		send("<stream:stream to=\"" + host + "\" res=\"android\" xmlns=\"jabber:client\""
				+ " xmlns:stream=\"http://etherx.jabber.org/streams\">");
		final InputStream in = socket.getInputStream();
		Thread reader = new Thread() {
			public void run() {
				byte[] buf = new byte[4096];
				try {
					// The loop ends when read returns -1 at end of stream, or when close() makes
					// read throw.
					for (int n; (n = in.read(buf)) > 0;) {
						received.append(new String(buf, 0, n, StandardCharsets.UTF_8));
					}
				} catch (IOException e) {
					// closed
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
		waitFor("id=\"", 10000);
		String header = received.toString();
		// Adding 6 skips the six characters of from=" so the substring starts at the value and
		// ends at the next quote.
		int from = header.indexOf("from=\"") + 6;
		domain = header.substring(from, header.indexOf('"', from));
		send("<iq id=\"rawauth1\" type=\"set\"><query xmlns=\"jabber:iq:auth\"><username>" + user + "</username><password>"
				+ user + "123</password><encryptpassword></encryptpassword><ucstarversion>1</ucstarversion>"
				+ "<resource>android</resource><hostinfo></hostinfo></query></iq>");
		// The reply is recognised only by its id rawauth1 appearing somewhere in received; its
		// type is not checked.
		if (!waitFor("rawauth1", 10000)) {
			throw new IOException("no login reply");
		}
	}

	public void send(String xml) throws IOException {
		OutputStream out = socket.getOutputStream();
		out.write(xml.getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	/** Waits until the text has arrived from the server. */
	public boolean waitFor(String text, long ms) {
		long end = System.currentTimeMillis() + ms;
		// Polls every 20 ms; an interrupt ends the wait early and returns false.
		while (received.indexOf(text) < 0 && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return received.indexOf(text) >= 0;
	}

	public void close() throws IOException {
		socket.close();
	}
}
