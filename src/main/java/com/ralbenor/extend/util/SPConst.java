/*
 * Constant strings: a patch server URL prefix and preference keys. RepairBugUtil stores the last
 * downloaded patch's JSON under PATH_INFO.
 */
package com.ralbenor.extend.util;

public class SPConst
{
    public static final String URL_PREFIX = "http://patch-cdn.example";
	public static final String SP_NAME = "app";
    public static final String budingVerson = "budingVerson";
    public static final String appVersion = "appVerson";
    public static final String PATH_INFO = "pathInfo";
    public static final String IsHavePathDownLoad = "IsHavePathDownLoad";
}
