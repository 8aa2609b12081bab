/*
 * Builds, once at class load, a CREATE TABLE statement for each of eleven tables and stores each
 * one in a map keyed by table name, which getTableScript hands to callers that set up the
 * database. The static block builds each statement piece by piece in its own string field, then
 * puts the finished text into the map. No code here runs the SQL; it only supplies the text.
 */
package selsalin.ixtero.base.extend.database;

import java.util.HashMap;
import java.util.Map;

public class DefaultIxteroDbScript
{
	/**
	 * Each table name is used both as the map key and as the name inside its statement and pk_
	 * constraint, so renaming one changes both.
	 */
	private static String TABLENAME_DEPART = "ucdepart";
	private static String TABLENAME_USER = "ucuser";
	private static String TABLENAME_DEPARTUSER = "ucdepartuser";
	private static String TABLENAME_BINDGROUP = "ucbindgroup";
	private static String TABLENAME_BINDGROUPUSER = "ucbindgroupuser";
	private static String TABLENAME_MESSAGE = "ucmessage";
	private static String TABLENAME_MESSAGE_HISTORY = "ucmessagehistory";

	private static String TABLENAME_MUCROOM = "ucmucroom";
	private static String TABLENAME_MUCROOMRELA = "ucmucroomrela";
	private static String TABLENAME_USER_PROP = "ucuserprop";
	/**
	 * Only this name is public, so other code can refer to the conversation table directly; the
	 * other names are reachable only as keys of the returned map.
	 */
	public static String TABLENAME_CONVERSATION = "ucconversation";

	/**
	 * HashMap keeps no insertion order, so iterating it does not give tables in the order built
	 * here; a second put under the same name would replace the first statement.
	 */
	private static Map<String, String> tableScript = new HashMap<String, String>();

	/**
	 * These fields start empty so the += steps below build each statement from nothing; only the
	 * static block reads them, while it fills the map.
	 */
	private static String TABLESQL_DEPART = "";
	private static String TABLESQL_USER = "";
	private static String TABLESQL_DEPARTUSER = "";
	private static String TABLESQL_BINDGROUP = "";
	private static String TABLESQL_BINDGROUPUSER = "";
	private static String TABLESQL_MESSAGE = "";
	private static String TABLESQL_MUCROOM = "";
	private static String TABLESQL_MUCROOMRELA = "";

	private static String TABLESQL_MESSAGE_HISTORY = "";
	private static String TABLESQL_USER_PROP = "";

	private static String TABLESQL_CONVERSATION = "";

	/**
	 * Runs once when the class is initialised, before getTableScript can be called, so the map is
	 * already full on first use.
	 */
	static
	{
		// No spaces are added between pieces, so this table becomes "create table ucdepart(id
		// TEXT,pid TEXT,...,ext2 TEXT,constraint pk_ucdepart primary key (id))"; each column
		// string carries its own trailing comma.
		TABLESQL_DEPART += "create table " + TABLENAME_DEPART;
		TABLESQL_DEPART += "(";
		TABLESQL_DEPART += "id TEXT,";
		TABLESQL_DEPART += "pid TEXT,";
		TABLESQL_DEPART += "name TEXT,";
		TABLESQL_DEPART += "type TEXT,";
		TABLESQL_DEPART += "desc TEXT,";
		TABLESQL_DEPART += "priority INT DEFAULT 0,";
		TABLESQL_DEPART += "ext1 TEXT,";
		TABLESQL_DEPART += "ext2 TEXT,";
		
		TABLESQL_DEPART += "constraint pk_" + TABLENAME_DEPART + " primary key (id)";
		
		TABLESQL_DEPART += ")";
		// The map stores the string as it is at this point; Java strings are immutable, so later
		// appends to the field would not reach the map.
		tableScript.put(TABLENAME_DEPART, TABLESQL_DEPART);

		TABLESQL_USER += "create table " + TABLENAME_USER;
		TABLESQL_USER += "(";
		TABLESQL_USER += "username TEXT,";
		TABLESQL_USER += "name TEXT,";
		TABLESQL_USER += "nick TEXT,";
		TABLESQL_USER += "label TEXT,";
		TABLESQL_USER += "type TEXT,";
		TABLESQL_USER += "mobile TEXT,";
		TABLESQL_USER += "phone TEXT,";
		TABLESQL_USER += "email TEXT,";
		TABLESQL_USER += "sex INT DEFAULT 0,";
		TABLESQL_USER += "priority INT DEFAULT 0,";
		TABLESQL_USER += "voipphone TEXT,";
		TABLESQL_USER += "voipphonepass TEXT,";
		
		TABLESQL_USER += "ext1 TEXT,";
		TABLESQL_USER += "ext2 TEXT,";
		TABLESQL_USER += "ext3 TEXT,";
		TABLESQL_USER += "ext4 TEXT,";
		
		// Users are keyed by username alone, with no separate id column.
		TABLESQL_USER += "constraint pk_" + TABLENAME_USER + " primary key (username)";
		
		TABLESQL_USER += ")";
		tableScript.put(TABLENAME_USER, TABLESQL_USER);
	
		TABLESQL_DEPARTUSER += "create table " + TABLENAME_DEPARTUSER;
		TABLESQL_DEPARTUSER += "(";
		TABLESQL_DEPARTUSER += "deptid TEXT,";
		TABLESQL_DEPARTUSER += "username TEXT,";

		TABLESQL_DEPARTUSER += "ext1 TEXT,";
		TABLESQL_DEPARTUSER += "ext2 TEXT,";
		
		// With this composite key there is one row per department and user pair, so a user may
		// belong to several departments but appear only once in each.
		TABLESQL_DEPARTUSER += "constraint pk_" + TABLENAME_DEPARTUSER + " primary key (deptid,username)";
		
		TABLESQL_DEPARTUSER += ")";
		tableScript.put(TABLENAME_DEPARTUSER, TABLESQL_DEPARTUSER);
	
		TABLESQL_BINDGROUP += "create table " + TABLENAME_BINDGROUP;
		TABLESQL_BINDGROUP += "(";
		TABLESQL_BINDGROUP += "id TEXT,";
		TABLESQL_BINDGROUP += "pid TEXT,";
		TABLESQL_BINDGROUP += "name TEXT,";
		TABLESQL_BINDGROUP += "type TEXT,";
		TABLESQL_BINDGROUP += "desc TEXT,";
		TABLESQL_BINDGROUP += "ismanager INT DEFAULT 0,";
		TABLESQL_BINDGROUP += "ext1 TEXT,";
		TABLESQL_BINDGROUP += "ext2 TEXT,";
		
		TABLESQL_BINDGROUP += "constraint pk_" + TABLENAME_BINDGROUP + " primary key (id)";
		
		TABLESQL_BINDGROUP += ")";
		tableScript.put(TABLENAME_BINDGROUP, TABLESQL_BINDGROUP);
	
		TABLESQL_BINDGROUPUSER += "create table " + TABLENAME_BINDGROUPUSER;
		TABLESQL_BINDGROUPUSER += "(";
		TABLESQL_BINDGROUPUSER += "bindgroupid TEXT,";
		TABLESQL_BINDGROUPUSER += "username TEXT,";
		TABLESQL_BINDGROUPUSER += "creator INT DEFAULT 0,";
		TABLESQL_BINDGROUPUSER += "manager INT DEFAULT 0,";
		
		TABLESQL_BINDGROUPUSER += "ext1 TEXT,";
		TABLESQL_BINDGROUPUSER += "ext2 TEXT,";
		
		TABLESQL_BINDGROUPUSER += "constraint pk_" + TABLENAME_BINDGROUPUSER + " primary key (bindgroupid,username)";
		
		TABLESQL_BINDGROUPUSER += ")";
		tableScript.put(TABLENAME_BINDGROUPUSER, TABLESQL_BINDGROUPUSER);

		TABLESQL_MESSAGE += "create table " + TABLENAME_MESSAGE;
		TABLESQL_MESSAGE += "(";
		
		// The message table gets a generated integer id inline instead of a constraint clause, in
		// the AUTOINCREMENT form SQLite accepts; msgid remains a plain column with no uniqueness
		// rule.
		TABLESQL_MESSAGE += "id INTEGER PRIMARY KEY AUTOINCREMENT,";
		
		TABLESQL_MESSAGE += "msgid TEXT,";
		TABLESQL_MESSAGE += "msguser TEXT,";
		TABLESQL_MESSAGE += "msgusername TEXT,";
		TABLESQL_MESSAGE += "confid TEXT,";
		
		TABLESQL_MESSAGE += "filepath TEXT,";
		TABLESQL_MESSAGE += "filename TEXT,";
		
		TABLESQL_MESSAGE += "msgtype TEXT,";
		TABLESQL_MESSAGE += "msgtitle TEXT,";
		TABLESQL_MESSAGE += "msgcontent TEXT,";
		TABLESQL_MESSAGE += "msgcontent2 TEXT,";
		TABLESQL_MESSAGE += "msgurl TEXT,";
		TABLESQL_MESSAGE += "mediatype INT DEFAULT 0,";
		TABLESQL_MESSAGE += "transtype INT DEFAULT 0,";
		TABLESQL_MESSAGE += "readstatue INT DEFAULT 0,";
		// New rows default to sendstatue 1, while readstatue defaults to 0.
		TABLESQL_MESSAGE += "sendstatue INT DEFAULT 1,";
		TABLESQL_MESSAGE += "sendtime TEXT,";
		TABLESQL_MESSAGE += "ext1 TEXT,";
		TABLESQL_MESSAGE += "ext2 TEXT,";
		TABLESQL_MESSAGE += "ext3 TEXT,";
		TABLESQL_MESSAGE += "ext4 TEXT,";
		TABLESQL_MESSAGE += "msguri TEXT,";
		// The last column has no trailing comma because nothing follows it; to add a column after
		// it, first add a comma here.
		TABLESQL_MESSAGE += "streamid TEXT";
		
		TABLESQL_MESSAGE += ")";
		tableScript.put(TABLENAME_MESSAGE, TABLESQL_MESSAGE);

		TABLESQL_MUCROOM += "create table " + TABLENAME_MUCROOM;
		TABLESQL_MUCROOM += "(";
		TABLESQL_MUCROOM += "roomid TEXT,";
		TABLESQL_MUCROOM += "roomjid TEXT,";
		TABLESQL_MUCROOM += "creator TEXT,";
		TABLESQL_MUCROOM += "displayname TEXT,";
		
		TABLESQL_MUCROOM += "ext1 TEXT,";
		TABLESQL_MUCROOM += "ext2 TEXT,";
		TABLESQL_MUCROOM += "ext3 TEXT,";
		TABLESQL_MUCROOM += "ext4 TEXT,";
		
		TABLESQL_MUCROOM += "constraint pk_" + TABLENAME_BINDGROUPUSER + " primary key (roomid)";
		
		TABLESQL_MUCROOM += ")";
		tableScript.put(TABLENAME_MUCROOM, TABLESQL_MUCROOM);
	
		TABLESQL_MUCROOMRELA += "create table " + TABLENAME_MUCROOMRELA;
		TABLESQL_MUCROOMRELA += "(";
		TABLESQL_MUCROOMRELA += "roomid TEXT,";
		TABLESQL_MUCROOMRELA += "target TEXT,";
		
		TABLESQL_MUCROOMRELA += "targetname TEXT,";
		TABLESQL_MUCROOMRELA += "type TEXT,";
		
		TABLESQL_MUCROOMRELA += "ext1 TEXT,";
		TABLESQL_MUCROOMRELA += "ext2 TEXT,";
		
		TABLESQL_MUCROOMRELA += "constraint pk_" + TABLENAME_BINDGROUPUSER + " primary key (roomid,target)";
		
		TABLESQL_MUCROOMRELA += ")";
		tableScript.put(TABLENAME_MUCROOMRELA, TABLESQL_MUCROOMRELA);
		
		
		// Has the same columns as the message table up to ext4, but no msguri or streamid.
		TABLESQL_MESSAGE_HISTORY += "create table " + TABLENAME_MESSAGE_HISTORY;
		TABLESQL_MESSAGE_HISTORY += "(";
		
		TABLESQL_MESSAGE_HISTORY += "id INTEGER PRIMARY KEY AUTOINCREMENT,";
		
		TABLESQL_MESSAGE_HISTORY += "msgid TEXT,";
		TABLESQL_MESSAGE_HISTORY += "msguser TEXT,";
		TABLESQL_MESSAGE_HISTORY += "msgusername TEXT,";
		TABLESQL_MESSAGE_HISTORY += "confid TEXT,";
		
		TABLESQL_MESSAGE_HISTORY += "filepath TEXT,";
		TABLESQL_MESSAGE_HISTORY += "filename TEXT,";
		
		TABLESQL_MESSAGE_HISTORY += "msgtype TEXT,";
		TABLESQL_MESSAGE_HISTORY += "msgtitle TEXT,";
		TABLESQL_MESSAGE_HISTORY += "msgcontent TEXT,";
		TABLESQL_MESSAGE_HISTORY += "msgcontent2 TEXT,";
		TABLESQL_MESSAGE_HISTORY += "msgurl TEXT,";
		TABLESQL_MESSAGE_HISTORY += "mediatype INT DEFAULT 0,";
		TABLESQL_MESSAGE_HISTORY += "transtype INT DEFAULT 0,";
		TABLESQL_MESSAGE_HISTORY += "readstatue INT DEFAULT 0,";
		TABLESQL_MESSAGE_HISTORY += "sendstatue INT DEFAULT 1,";
		TABLESQL_MESSAGE_HISTORY += "sendtime TEXT,";
		TABLESQL_MESSAGE_HISTORY += "ext1 TEXT,";
		TABLESQL_MESSAGE_HISTORY += "ext2 TEXT,";
		TABLESQL_MESSAGE_HISTORY += "ext3 TEXT,";
		// This is the final column, so it has no trailing comma, as in the message table.
		TABLESQL_MESSAGE_HISTORY += "ext4 TEXT";
		
		TABLESQL_MESSAGE_HISTORY += ")";
		tableScript.put(TABLENAME_MESSAGE_HISTORY, TABLESQL_MESSAGE_HISTORY);
		

		TABLESQL_USER_PROP += "create table " + TABLENAME_USER_PROP;
		TABLESQL_USER_PROP += "(";
		TABLESQL_USER_PROP += "username TEXT,";
		TABLESQL_USER_PROP += "key TEXT,";
		TABLESQL_USER_PROP += "value TEXT,";
		
		TABLESQL_USER_PROP += "ext1 TEXT,";
		TABLESQL_USER_PROP += "ext2 TEXT,";
		TABLESQL_USER_PROP += "ext3 TEXT,";
		TABLESQL_USER_PROP += "ext4 TEXT,";
		
		// The (username, key) pair lets each user hold one value per key; writing the same pair
		// twice violates the key.
		TABLESQL_USER_PROP += "constraint pk_" + TABLENAME_USER_PROP + " primary key (username,key)";
		
		TABLESQL_USER_PROP += ")";
		tableScript.put(TABLENAME_USER_PROP, TABLESQL_USER_PROP);
		
		
		// This table has no primary key or constraint clause, so the schema does not reject
		// duplicate sessionid rows.
		TABLESQL_CONVERSATION += "create table " + TABLENAME_CONVERSATION;
		TABLESQL_CONVERSATION += "(";
		TABLESQL_CONVERSATION += "sessionid TEXT,";
		TABLESQL_CONVERSATION += "targetid TEXT,";
		TABLESQL_CONVERSATION += "targettype INT DEFAULT 0,";
		
		TABLESQL_CONVERSATION += "creator TEXT,";
		TABLESQL_CONVERSATION += "title TEXT,";
		
		TABLESQL_CONVERSATION += "latestmsgid TEXT,";
		TABLESQL_CONVERSATION += "latestmsgdate TEXT,";
		TABLESQL_CONVERSATION += "unread INT DEFAULT 0,";
		
		TABLESQL_CONVERSATION += "ext1 TEXT,";
		TABLESQL_CONVERSATION += "ext2 TEXT,";
		TABLESQL_CONVERSATION += "ext3 TEXT,";
		TABLESQL_CONVERSATION += "ext4 TEXT";
		
		TABLESQL_CONVERSATION += ")";
		tableScript.put(TABLENAME_CONVERSATION, TABLESQL_CONVERSATION);
		
	}

	/**
	 * Returns the map object itself rather than a copy, so a change made by one caller is seen by
	 * every later caller.
	 */
	public static Map<String, String> getTableScript()
	{

		return tableScript;
	}

}
