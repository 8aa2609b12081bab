/*
 * Fetches a user's vCard over the shared XMPP client, writes its photo to an image file and stores
 * the ORGUNIT text on the user record. A SAX handler fills three buffers from the synchronous
 * reply: the photo TYPE and BINVAL text from inside PHOTO, and ORGUNIT text from anywhere. The
 * user is then looked up by the node part of the name and saved through the DAO service only if
 * ORGUNIT text was found. Finally, the image service is asked to create the file.
 */
package selsalin.ixtero.biz.xmpp.service.impl;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import selsalin.ixtero.base.extend.file.IxteroFileFactory;
import selsalin.ixtero.base.extend.xml.XMLUtils;
import selsalin.ixtero.biz.dao.service.UCDaoServiceFactory;
import selsalin.ixtero.biz.exception.IxteroClientException;
import selsalin.ixtero.biz.manager.IxteroDepartManager;
import selsalin.ixtero.biz.pojo.IxteroUser;
import selsalin.ixtero.biz.xmpp.service.IUCXmppVcardService;
import selsalin.ixtero.log4j.Logger;
import selsalin.ixtero.tools.xmpp.base.RXMPPClientManager;
import selsalin.ixtero.tools.xmpp.socket.RXMPPPacket;
import selsalin.ixtero.utils.IxteroGlobals;

public class DefaultUCXmppVcardService implements IUCXmppVcardService {
	
	private static Logger log=Logger.getLogger(DefaultUCXmppVcardService.class);

	
	@Override
	public String getVcardCreateImage(String _username) {		
		String userjid=RXMPPClientManager.getInstance().createUserJid(_username);
		String packetid=IxteroGlobals.getDefPacketId();
		String packetstr=DefaultUCXmppProtocolUtils.generateGetVcard(packetid, userjid);
		RXMPPPacket resPac=null;
		try {
			resPac = RXMPPClientManager.getInstance().sendSyncPacket(packetstr);
		} catch (IxteroClientException e) {
			log.error("",e);
			return null;
		}
		log.debug("收返回结果:"+resPac);
		
		// These are final buffers because the anonymous handler appends to them across multiple
		// character chunks.
		final StringBuffer typestr = new StringBuffer();    // 图片类型
		final StringBuffer binvalBuf = new StringBuffer();  // 要转换的二进制数据
		//部门职务
		final StringBuffer dutyBuf = new StringBuffer();
		
		//解析返图片类型
		XMLUtils.anyseXmlByStringUseSax(resPac.toXmlString(), new DefaultHandler(){
			private boolean photostart=false;
			private String currenttag=null;
			public void startElement(String uri, String localName, String qName,
					Attributes attributes) throws SAXException {
				// The local name is preferred when the parser supplies one, so namespaced tags
				// still match; otherwise the qualified name is used.
				if (localName !=null && localName.length() >0) {
					currenttag=localName;
				} else {
					currenttag=qName;
				}
				if("PHOTO".equalsIgnoreCase(currenttag)){
					photostart=true;
				}
			};
			public void endElement(String uri, String localName, String qName)
					throws SAXException {
				currenttag=null;
				if ("PHOTO".equalsIgnoreCase(qName)) {
					photostart=false;
				}
			};
			public void characters(char[] ch, int start, int length) throws SAXException {
				if(photostart){
					if("TYPE".equalsIgnoreCase(currenttag)){
						// 图片类型
						String typeText=new String(ch, start, length);
						// 获取正常类型 去除 image/ 类型
						if (typeText.indexOf("/") > 0) {
							typeText = typeText.substring(typeText.indexOf("/") +1, typeText.length());
						}
						typestr.append(typeText);
					}
					if("BINVAL".equalsIgnoreCase(currenttag)){
						// 二进制数据
						String binvalText=new String(ch, start, length);
						binvalBuf.append(binvalText);
					}
				}	
				// This check sits outside the photo block, so ORGUNIT text counts wherever it
				// appears in the reply.
				if("ORGUNIT".equalsIgnoreCase(currenttag)){
					//部门职务
					String dutyText=new String(ch, start, length);
					 dutyBuf.append(dutyText);
				}
			}
		});
		
		//生成图片名称  使用用户名称后退
		String theusername=IxteroGlobals.getJidnode(_username);
		// If the node is "alice" and TYPE is "image/png", the name is "alice_vcard.png". With no
		// TYPE text, the name ends in a bare dot.
		String fileName=theusername+"_vcard."+typestr.toString();//图片方式的名称
		
		//如果职务存在,则更新
		if(dutyBuf!=null&&dutyBuf.length()>0){
			IxteroUser theUser = IxteroDepartManager.getInstance().getUserByUsernameDB(theusername);
			if(theUser!=null){
				theUser.setExt2(dutyBuf.toString());
				UCDaoServiceFactory.getInstance().getUserService().saveUser(theUser);
			}			
		}
		
		//生成图片
		boolean flag = IxteroFileFactory.getInstance().getImageUtilsService().createImage(binvalBuf.toString(), fileName);
		if(!flag){
			log.error("生成图片失败");
		}
		
		return fileName;
	}

}
