/*
 * Binder request that fetches news items from the server with a synchronous XMPP query in the news
 * namespace. It escapes the requested id into the query, parses each affiche element of the answer
 * with SAX, and writes the resulting UcNewsElement list into the reply Parcel.
 */
package com.ralbenor.ixtero.service.intent.impl;

import android.os.Parcel;

import com.ralbenor.ixtero.service.intent.IServiceIntentHandler;
import com.ralbenor.ixtero.service.intent.IxteroIntentHandlerException;
import com.ralbenor.ixtero.service.intent.ServiceIntentUCWrapper;
import com.ralbenor.ixtero.tools.IIxteRoConstant;
import com.ralbenor.ixtero.ui.views.UcNewsElement;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import selsalin.ixtero.base.extend.xml.XMLUtils;
import selsalin.ixtero.biz.exception.IxteroClientException;
import selsalin.ixtero.tools.xmpp.base.RXMPPClientManager;
import selsalin.ixtero.tools.xmpp.socket.RXMPPPacket;
import selsalin.ixtero.utils.IxteroGlobals;

/**
 * 	获取服务新闻请求Handler：请求为新闻id、类型（0 新闻列表，其id为 "0"；1 一条新闻及其内容）；
 *  以 jabber:iq:mbaffiche 向服务器查询，应答为 List&lt;UcNewsElement&gt;
 */
public class IHTransCodeGetNewsHandler implements IServiceIntentHandler {

	@Override
	public void handlerIntent(ServiceIntentUCWrapper _intent) throws IxteroIntentHandlerException {
		Parcel data = _intent.getTrasData().getData();
		// Escapes characters that would break the attribute, with & replaced first so that later
		// entities are not escaped twice, e.g. a"b<c becomes a&quot;b&lt;c.
		String id = data.readString().replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
		String packet = "<iq id=\"" + IxteroGlobals.getDefPacketId() + "\" type=\"get\"><x xmlns=\""
				+ IIxteRoConstant.NAMESPACE_NEWS + "\" id=\"" + id + "\"></x></iq>";
		final List<UcNewsElement> newsList = new ArrayList<UcNewsElement>();
		RXMPPPacket result;
		try {
			// Blocks until the server answers; a client failure is rethrown as a handler
			// exception, so the binder falls back to its normal dispatch.
			result = RXMPPClientManager.getInstance().sendSyncPacket(packet);
		} catch (IxteroClientException e) {
			throw new IxteroIntentHandlerException("news: " + e.getMessage());
		}
		// <affiche id title time>[<content>..</content>]</affiche>
		XMLUtils.anyseXmlByStringUseSax(result.toXmlString(), new DefaultHandler() {
			// id, title and time attributes of the affiche being read.
			private String[] affiche;
			private StringBuilder content;

			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				if ("affiche".equalsIgnoreCase(qName)) {
					affiche = new String[] { attributes.getValue("id"), attributes.getValue("title"),
							attributes.getValue("time") };
					// A new buffer starts for each affiche, so text outside an affiche is not
					// collected.
					content = new StringBuilder();
				}
			}

			public void characters(char[] ch, int start, int length) {
				// SAX can split one text run into several calls, so the pieces are appended.
				if (content != null) {
					content.append(ch, start, length);
				}
			}

			public void endElement(String uri, String localName, String qName) {
				if ("affiche".equalsIgnoreCase(qName)) {
					// All text inside the affiche, including nested content elements, becomes the
					// item's content; the fields are passed as id, title, content, time.
					newsList.add(new UcNewsElement(affiche[0], affiche[1], content.toString(), affiche[2]));
					content = null;
				}
			}
		});
		Parcel reply = _intent.getTrasData().getReply();
		// Rewinds the reply so that the list starts at the beginning and overwrites anything
		// already written.
		reply.setDataPosition(0);
		reply.writeList(newsList);
	}
}
