/*
 * Plain holder for one friend entry: type, user id, name, content and a list of big image ids.
 */
package selsalin.ixtero.api.model;

import java.util.ArrayList;
import java.util.List;

public class FriendData {
	public String TYPE = "";// TYPE
	public String USERID = "";// USERID
	public String UNAME = "";// UNAME
	public List<ImageIdBig> IMAGEIDBIG = new ArrayList<ImageIdBig>();
	public String CONTENT = "";// CONTENT

}
