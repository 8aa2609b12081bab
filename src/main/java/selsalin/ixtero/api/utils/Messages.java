/*
 * XStream mapping for a msg root element that holds repeated item elements, each wrapping one
 * message element.
 */
package selsalin.ixtero.api.utils;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;

import selsalin.ixtero.api.model.Message;

@XStreamAlias("msg")
public class Messages {
    /**
     * Implicit collection: the item elements sit directly under msg with no wrapping list element.
     */
    @XStreamImplicit(itemFieldName = "item")
    ArrayList<Item> aa = new ArrayList();

    public ArrayList<Item> getAa() {
        return aa;
    }

    public void setAa(ArrayList<Item> aa) {
        this.aa = aa;
    }

    @XStreamAlias("item")
    public class Item {
        @XStreamAlias("message")
        Message mes;

        public Message getMes() {
            return mes;
        }

        public void setMes(Message mes) {
            this.mes = mes;
        }

    }
}
