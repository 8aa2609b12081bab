/*
 * Plain holder of session fields, defaulting to empty strings and zeros so they start non-null;
 * toString prints startchat, queueid, sessionid, beforecount, service and tip separated by spaces.
 */
package selsalin.ixtero.biz.manager.extend.pojo;

public class SessionResult {
    public String sessionid="";
    public String service="";
    public int startchat=0;
    public int beforecount=0;
    public int onlineusercount=0;
    public String queueid="";
    public int closetime=0;
    public String tip="";
    public int openchatwin=0;
    public String result="";
    
    public String toString(){
    	return String.valueOf(startchat) + " "+queueid+" "+sessionid+" "+beforecount+" "+service+" " +tip;
    }
}
