/*
 * Splits a stream of text chunks into complete top-level XML pieces. read appends each chunk to
 * buffer and walks its markup with _scanMarkup, tracking nesting in depth. When a top-level item
 * is complete, _emit moves it from the buffer start into msgs and trims the buffer, so the buffer
 * always begins at the current top-level item. pos remembers how far scanning got, which lets an
 * incomplete tag be rescanned from its '<' on the next read. Callers poll areThereMsgs and drain
 * the pieces with getMsgs; the constructor's charset is ignored.
 */
package selsalin.ixtero.tools.xmpp.socket;

import java.util.ArrayList;
import java.util.List;

/**
 * 轻量的xml流切分: 从连续读入的文本中取出完整的顶层元素(节).
 * 未完整的内容留在缓存中, 等下次read再继续. 未闭合的&lt;stream:stream&gt;开始标签、
 * &lt;/stream:stream&gt;以及xml头各自作为单独的一条消息, 节之间的空白被忽略.
 */
public class XMLLightweightParser {

	private static final String STREAM_TAG = "stream:stream";

	// 尚未切分完的内容, 从当前顶层元素的开始处算起
	protected StringBuilder buffer = new StringBuilder();
	// 下一次扫描的位置
	protected int pos = 0;
	// 当前元素嵌套深度, 0 表示在顶层
	protected int depth = 0;
	// 已切分出的完整消息
	protected List<String> msgs = new ArrayList<String>();

	// 输入已是字符串, 不用字符集
	public XMLLightweightParser(String _charset) {
	}

	/**
	 * 读入一段文本, 切出其中已完整的顶层元素
	 */
	public void read(String _str) throws Exception {
		if (_str == null || _str.length() == 0) {
			return;
		}
		buffer.append(_str);
		// Each pass handles one markup item. _scanMarkup returns 0 after trimming the buffer,
		// which becomes the new pos, or the index just past the item, or -1 to wait for more
		// input.
		while (true) {
			if (depth == 0) {
				// 顶层: 丢弃元素之间的空白和杂字符
				int start = buffer.indexOf("<", pos);
				if (start < 0) {
					// No '<' remains at top level, so the whole buffer is stray text and is
					// dropped.
					buffer.setLength(0);
					pos = 0;
					return;
				}
				buffer.delete(0, start);
				pos = 0;
			}
			// Text inside an element is skipped over; only the positions of '<' matter.
			int idx = buffer.indexOf("<", pos);
			if (idx < 0) {
				// Moving pos to the end makes the next read resume after this text instead of
				// scanning it again.
				pos = buffer.length();
				return;
			}
			int end = _scanMarkup(idx);
			if (end < 0) {
				// 标签不完整, 等待后续数据
				pos = idx;
				return;
			}
			pos = end;
		}
	}

	/**
	 * 处理从idx开始的一个标记, 返回其后的位置; 数据不足时返回-1
	 */
	private int _scanMarkup(int idx) {
		int len = buffer.length();
		// A lone trailing '<' cannot be classified until more input arrives.
		if (idx + 1 >= len) {
			return -1;
		}
		char c = buffer.charAt(idx + 1);
		if (c == '?') {
			// A processing instruction at top level, such as the xml header, is emitted as its own
			// message; inside an element it is only skipped.
			int end = buffer.indexOf("?>", idx + 2);
			if (end < 0) {
				return -1;
			}
			end += 2;
			if (depth == 0) {
				_emit(end);
				return 0;
			}
			return end;
		}
		if (c == '!') {
			String closer;
			if (_startsWith(idx, "<![CDATA[")) {
				closer = "]]>";
			} else if (_startsWith(idx, "<!--")) {
				closer = "-->";
			} else if (_isPrefixOf(idx, "<![CDATA[") || _isPrefixOf(idx, "<!--")) {
				return -1;
			} else {
				// Other declarations, such as DOCTYPE, end at the first '>'.
				closer = ">";
			}
			int end = buffer.indexOf(closer, idx + 2);
			if (end < 0) {
				return -1;
			}
			end += closer.length();
			if (depth == 0) {
				// 顶层的注释或声明直接丢弃
				buffer.delete(0, end);
				return 0;
			}
			return end;
		}
		// 普通的开始或结束标签, 引号内的 '>' 和 '/' 不算
		char quote = 0;
		int close = -1;
		// Quotes are tracked so that <a t='x>y'> closes at its second '>'; the first one sits
		// inside quotes.
		for (int i = idx + 1; i < len; i++) {
			char ch = buffer.charAt(i);
			if (quote != 0) {
				if (ch == quote) {
					quote = 0;
				}
			} else if (ch == '"' || ch == '\'') {
				quote = ch;
			} else if (ch == '>') {
				close = i;
				break;
			}
		}
		if (close < 0) {
			return -1;
		}
		int end = close + 1;
		boolean isEnd = c == '/';
		// Checked on the character just before '>', so both <br/> and <br /> count as
		// self-closing; an end tag never does.
		boolean selfClose = !isEnd && buffer.charAt(close - 1) == '/';
		String name = _tagName(isEnd ? idx + 2 : idx + 1, close);
		if (isEnd) {
			if (depth == 0) {
				// 顶层的结束标签: 只有 </stream:stream> 作为消息
				if (STREAM_TAG.equals(name)) {
					_emit(end);
				} else {
					// A stray end tag at top level is discarded without becoming a message.
					buffer.delete(0, end);
				}
				return 0;
			}
			depth--;
			// Returning to depth 0 completes a top-level element. For example,
			// <message><body>hi</body></message> is emitted whole when </message> drops depth from
			// 1 to 0.
			if (depth == 0) {
				_emit(end);
				return 0;
			}
			return end;
		}
		if (selfClose) {
			if (depth == 0) {
				_emit(end);
				return 0;
			}
			return end;
		}
		if (depth == 0 && STREAM_TAG.equals(name)) {
			// stream 开始标签不会闭合, 单独作为一条消息, 其后的元素仍按顶层处理
			_emit(end);
			return 0;
		}
		// End tags are not matched against start tag names, so depth counts tags only; only an
		// unclosed start tag raises it.
		depth++;
		return end;
	}

	private String _tagName(int _from, int _close) {
		int i = _from;
		while (i < _close) {
			char ch = buffer.charAt(i);
			// The name ends at whitespace, '/' or '>', so attributes and the self-closing slash
			// are not part of it.
			if (Character.isWhitespace(ch) || ch == '/' || ch == '>') {
				break;
			}
			i++;
		}
		return buffer.substring(_from, i);
	}

	private boolean _startsWith(int _idx, String _str) {
		return buffer.length() - _idx >= _str.length()
				&& buffer.substring(_idx, _idx + _str.length()).equals(_str);
	}

	// 缓存剩余部分是否只是 _str 的开头(还需要更多数据才能判断)
	private boolean _isPrefixOf(int _idx, String _str) {
		int remain = buffer.length() - _idx;
		// For example, with "<!-" left, remain is 3, which is less than 4, and "<!--" starts with
		// it, so more data is needed.
		return remain < _str.length() && _str.startsWith(buffer.substring(_idx));
	}

	private void _emit(int _end) {
		// Cutting from index 0 is correct because the buffer is always kept starting at the
		// current top-level item.
		msgs.add(buffer.substring(0, _end));
		buffer.delete(0, _end);
	}

	public boolean areThereMsgs() {
		return msgs.size() > 0;
	}

	/**
	 * 返回新切出的消息并清空
	 */
	public String[] getMsgs() {
		// Returns an empty array when nothing has been split out since the last call.
		String[] res = msgs.toArray(new String[msgs.size()]);
		msgs.clear();
		return res;
	}
}
