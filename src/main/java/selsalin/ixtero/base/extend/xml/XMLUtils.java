/*
 * Parses an XML string with SAX and passes each parse event to the caller's handler.
 * Configuration, parse and read errors are logged with the input XML instead of being thrown, so
 * the caller gets no error signal and the handler may hold partial results. A null string throws
 * an uncaught NullPointerException.
 */
package selsalin.ixtero.base.extend.xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import selsalin.ixtero.log4j.Logger;

public class XMLUtils {
	
	private static Logger log = Logger.getLogger(XMLUtils.class);
	
	public static void anyseXmlByStringUseSax(String xmlstr,DefaultHandler handler){
		try {
			// 创建SAXParserFactory对象
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// 不解析外部实体
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// 创建SAXParser对象
			SAXParser parser = factory.newSAXParser();
			// 通过parse方法解析xml字符串,结果由handler处理
			InputStream is = new ByteArrayInputStream(xmlstr.getBytes());
			parser.parse(is, handler);
		} catch (ParserConfigurationException e) {
			log.error("错误的xml:"+xmlstr);
			log.error("", e);
		} catch (SAXException e) {
			log.error("错误的xml:"+xmlstr);
			log.error("", e);
		} catch (IOException e) {
			log.error("错误的xml:"+xmlstr);
			log.error("", e);
		}
	}

}
