/*
 * Holds the database table names used by the business code as static string constants, one for
 * each kind of stored record: departments, users, bind groups, messages, chat rooms and their
 * relations, message history, user properties and conversations.
 */
package selsalin.ixtero.biz.database;

/**
 * 基础数据操作脚本
 */
public class IxteroDbScript
{
    /**
     * Each value is the literal table name. The fields are static but not final, so readers see
     * whatever value was last assigned.
     */
    public static String TABLENAME_DEPART              = "ucdepart";
    public static String TABLENAME_USER                = "ucuser";
    public static String TABLENAME_DEPARTUSER          = "ucdepartuser";
    public static String TABLENAME_BINDGROUP           = "ucbindgroup";
    public static String TABLENAME_BINDGROUPUSER       = "ucbindgroupuser";
    public static String TABLENAME_MESSAGE             = "ucmessage";
    public static String TABLENAME_MUCROOM             = "ucmucroom";
    public static String TABLENAME_MUCROOMRELA         = "ucmucroomrela";
    public static String TABLENAME_MESSAGE_HISTORY     = "ucmessagehistory";
    public static String TABLENAME_USER_PROP     	   = "ucuserprop";
    public static String TABLENAME_CONVERSATION     	   = "ucconversation";
}
