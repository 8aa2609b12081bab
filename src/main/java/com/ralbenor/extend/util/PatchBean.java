/*
 * A serializable holder for one patch entry as filled by RepairBugUtil.parseVersionInfo: app
 * version name, download URL, app name and patch version code.
 */
package com.ralbenor.extend.util;

import java.io.Serializable;

public class PatchBean implements Serializable {

	private static final long serialVersionUID = -5678346450944323619L;

	public  PatchBean()
	{
		super();
	}
    public String app_v;
    public String url;
    public String app_n;
    public int path_v;

}
