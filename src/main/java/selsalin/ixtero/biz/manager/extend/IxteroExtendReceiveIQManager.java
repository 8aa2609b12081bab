/*
 * Parses incoming multi-user room IQs into a flat map. analyseIQ returns null for a null IQ and
 * otherwise records the namespace. For jabber:iq:mucroom, matched ignoring case, it runs a SAX
 * handler that records a dismiss element as action "dismiss" and stores the text of an id element
 * as roomid.
 */
package selsalin.ixtero.biz.manager.extend;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import selsalin.ixtero.base.extend.packet.XmppIQ;
import selsalin.ixtero.base.extend.xml.XMLUtils;

/**
 * 扩展接收IQ管理器
 * 
 */
public class IxteroExtendReceiveIQManager {

	/**
	 * 解析IQ
	 */
	public Map<String, String> analyseIQ(final XmppIQ _iq) {
		Map<String, String> resData = null;
		if (_iq != null) {
			resData = new HashMap<String, String>();
			String xmlns = _iq.getXmlns();
			resData.put("xmlns", xmlns);
			if ("jabber:iq:mucroom".equalsIgnoreCase(xmlns)) {
				this._analyseIQMucroom(_iq, resData);
			}
		}
		return resData;
	}

	private void _analyseIQMucroom(final XmppIQ _iq, final Map<String, String> _data) {
		XMLUtils.anyseXmlByStringUseSax(_iq.toXmlString(), new DefaultHandler() {
			private String firsttag = null;
			private String secondtag = null;
			private String currentTag = null;
			private StringBuilder idText = new StringBuilder();

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
				if (this.firsttag == null) {
					this.firsttag = qName;
				} else {
					if (this.secondtag == null) {
						this.secondtag = qName;
					}
				}
				this.currentTag = qName;
				if ("dismiss".equalsIgnoreCase(this.currentTag)) {
					_data.put("action", "dismiss");
				}
			}

			@Override
			public void endElement(String uri, String localName, String qName) throws SAXException {
				this.currentTag = null;
				this.idText.setLength(0);
			}

			@Override
			public void characters(char[] ch, int start, int length) throws SAXException {
				if ("id".equalsIgnoreCase(this.currentTag)) {
					// idText gathers the id text across callbacks, and the map is rewritten with
					// the total each time, so "ro" then "om7" leaves roomid "room7". The buffer is
					// cleared at every end tag, so a later id element starts fresh and replaces
					// the earlier value.
					this.idText.append(ch, start, length);
					_data.put("roomid", this.idText.toString());
				}
			}
		});
	}
}
