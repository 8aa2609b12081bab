/*
 * Stand-in for the IM server (part of stubs/standin, see StandInServer): XML helpers of the stand-in.
 * Cuts the never-closed client stream into top-level stanzas, parses a stanza into a DOM element and
 * writes values the way the client reads them (ASCII only, other characters as &#N;).
 */
package standin;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

final class StandInXml {

	private StandInXml() {
	}

	/** Collects the characters of the stream and hands out whole top-level pieces. */
	static final class Splitter {
		private final StringBuilder buf = new StringBuilder();

		void feed(char[] c, int off, int len) {
			buf.append(c, off, len);
		}

		/**
		 * The next complete piece: a stanza, the stream start tag, or an end tag at the top; null
		 * when more input is needed. XML declarations, comments and text between stanzas are skipped.
		 */
		String next() {
			while (true) {
				int i = 0, len = buf.length();
				while (i < len && Character.isWhitespace(buf.charAt(i))) {
					i++;
				}
				if (i < len && buf.charAt(i) != '<') {
					int lt = buf.indexOf("<", i);
					i = lt < 0 ? len : lt;
				}
				buf.delete(0, i);
				if (buf.length() == 0) {
					return null;
				}
				if (startsWith("<?") || startsWith("<!--")) {
					int end = buf.indexOf(startsWith("<?") ? "?>" : "-->");
					if (end < 0) {
						return null;
					}
					buf.delete(0, end + (startsWith("<?") ? 2 : 3));
					continue;
				}
				int depth = 0, pos = 0;
				while (true) {
					int lt = buf.indexOf("<", pos);
					if (lt < 0) {
						return null;
					}
					if (at(lt, "<![CDATA[") || at(lt, "<!--")) {
						int end = buf.indexOf(at(lt, "<!--") ? "-->" : "]]>", lt);
						if (end < 0) {
							return null;
						}
						pos = end + 3;
						continue;
					}
					int gt = tagEnd(lt);
					if (gt < 0) {
						return null;
					}
					String tag = buf.substring(lt, gt + 1);
					pos = gt + 1;
					if (tag.startsWith("</")) {
						depth--;
					} else if (!tag.endsWith("/>") && !tag.startsWith("<?")) {
						if (depth == 0 && tag.startsWith("<stream:stream")) {
							return take(pos);
						}
						depth++;
					}
					if (depth <= 0) {
						return take(pos);
					}
				}
			}
		}

		private boolean startsWith(String s) {
			return at(0, s);
		}

		private boolean at(int pos, String s) {
			if (pos + s.length() > buf.length()) {
				return false;
			}
			for (int k = 0; k < s.length(); k++) {
				if (buf.charAt(pos + k) != s.charAt(k)) {
					return false;
				}
			}
			return true;
		}

		private int tagEnd(int lt) {
			char quote = 0;
			for (int j = lt + 1; j < buf.length(); j++) {
				char ch = buf.charAt(j);
				if (quote != 0) {
					if (ch == quote) {
						quote = 0;
					}
				} else if (ch == '"' || ch == '\'') {
					quote = ch;
				} else if (ch == '>') {
					return j;
				}
			}
			return -1;
		}

		private String take(int end) {
			String piece = buf.substring(0, end);
			buf.delete(0, end);
			return piece;
		}
	}

	/** Parses one stanza; null when it is not well-formed. */
	static Element parse(String xml) {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder b = f.newDocumentBuilder();
			b.setErrorHandler(null);
			return b.parse(new InputSource(new StringReader(xml))).getDocumentElement();
		} catch (Exception e) {
			return null;
		}
	}

	/** The attribute, or null when absent. */
	static String attr(Element e, String name) {
		return e != null && e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	/** The child elements of e, in order. */
	static List<Element> children(Element e) {
		List<Element> res = new ArrayList<Element>();
		if (e != null) {
			for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element) {
					res.add((Element) n);
				}
			}
		}
		return res;
	}

	/** The first descendant element with the tag name (any case), or null. */
	static Element find(Element e, String name) {
		if (e == null) {
			return null;
		}
		NodeList all = e.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			if (((Element) all.item(i)).getTagName().equalsIgnoreCase(name)) {
				return (Element) all.item(i);
			}
		}
		return null;
	}

	/** Every descendant element with the tag name (any case). */
	static List<Element> findAll(Element e, String name) {
		List<Element> res = new ArrayList<Element>();
		if (e != null) {
			NodeList all = e.getElementsByTagName("*");
			for (int i = 0; i < all.getLength(); i++) {
				if (((Element) all.item(i)).getTagName().equalsIgnoreCase(name)) {
					res.add((Element) all.item(i));
				}
			}
		}
		return res;
	}

	/**
	 * A request value: the first of the names found as an attribute of e or as the text of a
	 * descendant element; null when none is there.
	 */
	static String param(Element e, String... names) {
		for (String n : names) {
			String v = attr(e, n);
			if (v != null) {
				return v;
			}
			Element c = find(e, n);
			if (c != null) {
				return c.getTextContent();
			}
		}
		return null;
	}

	/** Escapes for text and double-quoted attributes; characters beyond ASCII become &#N;. */
	static String esc(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				appendAscii(sb, s, i);
				if (Character.isHighSurrogate(c) && i + 1 < s.length()) {
					i++;
				}
			}
		}
		return sb.toString();
	}

	/** Keeps markup as it is and writes every character beyond ASCII as &#N;. */
	static String ascii(String xml) {
		StringBuilder sb = new StringBuilder(xml.length() + 16);
		for (int i = 0; i < xml.length(); i++) {
			appendAscii(sb, xml, i);
			if (Character.isHighSurrogate(xml.charAt(i)) && i + 1 < xml.length()) {
				i++;
			}
		}
		return sb.toString();
	}

	private static void appendAscii(StringBuilder sb, String s, int i) {
		char c = s.charAt(i);
		if (c < 128) {
			sb.append(c);
		} else {
			sb.append("&#").append(s.codePointAt(i)).append(';');
		}
	}

	/** name="value" with a leading space; nothing when the value is null. */
	static String a(String name, Object value) {
		return value == null ? "" : " " + name + "=\"" + esc(String.valueOf(value)) + "\"";
	}

	/** <name>text</name>; nothing when the text is null. */
	static String el(String name, Object text) {
		return text == null ? "" : "<" + name + ">" + esc(String.valueOf(text)) + "</" + name + ">";
	}
}
