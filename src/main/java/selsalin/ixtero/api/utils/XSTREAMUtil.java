/*
 * Keeps one static XStream instance, configured once, that converts beans to XML and back. Its
 * security setup allows only the message wrapper classes and the model and enum packages, and its
 * annotation processing registers the msg, item and message aliases.
 */
package selsalin.ixtero.api.utils;

import com.thoughtworks.xstream.XStream;

import selsalin.ixtero.api.model.Message;

public abstract class XSTREAMUtil {

    private static final XStream X_STREAM = new XStream();
    static {
        XStream.setupDefaultSecurity(X_STREAM);
        // Once default security is set up, deserialization rejects any type outside these classes
        // and the two wildcard packages.
        X_STREAM.allowTypes(new Class[]{Messages.class, Messages.Item.class, Message.class});
        X_STREAM.allowTypesByWildcard(new String[]{
                "selsalin.ixtero.api.model.**",
                "selsalin.ixtero.api.enums.**"
        });
        X_STREAM.processAnnotations(Messages.class);
        X_STREAM.processAnnotations(Message.class);
        X_STREAM.processAnnotations(Messages.Item.class);
    }


    public static String beanToXml(Object bean){
        return X_STREAM.toXML(bean);
    }

    public static <T> T xmlToBean(String xmlString,final Class<T> clazz){
        // The instance is shared and static, so this setting applies to every later conversion,
        // not just this call.
        X_STREAM.ignoreUnknownElements();
        Object parsed = X_STREAM.fromXML(xmlString);
        if (clazz.isInstance(parsed)) {
            return clazz.cast(parsed);
        }
        // The exception message includes the whole input text and the class that was expected.
        throw new RuntimeException(xmlString + ",不能转换为:" + clazz.getName());
    }

    public static void getMessages(String xmlstring){
        Messages messagests = XSTREAMUtil.xmlToBean(xmlstring,Messages.class);
        System.out.println(messagests);
    }

}
