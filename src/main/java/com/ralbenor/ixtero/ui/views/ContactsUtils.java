/*
 * Keeps an in-memory, insertion-ordered cache of the user's contacts keyed by account. The cache
 * is read and changed only through class-synchronized methods. The list getters build new
 * `SortModel` lists, either all contacts, only type "30" or all others, so callers can sort them
 * without touching the cache.
 */
package com.ralbenor.ixtero.ui.views;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import selsalin.ixtero.api.model.UserEntry;

/**
 * 我的联系人缓存（帐号 -> 用户）；类型为 "30" 的是公众号
 */
public class ContactsUtils
{
    /**
     * A `LinkedHashMap` keeps the insertion order, and re-adding an existing account replaces its
     * entry without moving it.
     */
    private static final Map<String, UserEntry> contacts = new LinkedHashMap<String, UserEntry>();

    public static synchronized void addContacts(List<UserEntry> users)
    {
        for (UserEntry user : users) {
            // A later user with the same username replaces an earlier one.
            contacts.put(user.getUsername(), user);
        }
    }

    public static synchronized void removeContacts(String[] jids)
    {
        for (String jid : jids) {
            contacts.remove(jid);
        }
    }

    /** 全部联系人 */
    public static List<SortModel> getData()
    {
        return filter(null);
    }

    /** 公众号以外的联系人 */
    public static List<SortModel> getMyContactData()
    {
        return filter(Boolean.FALSE);
    }

    /** 公众号 */
    public static List<SortModel> getOfficialAccountsData()
    {
        return filter(Boolean.TRUE);
    }

    /**
     * A null flag selects every contact; otherwise a contact passes when being type "30" equals
     * the flag.
     */
    private static synchronized List<SortModel> filter(Boolean official)
    {
        List<SortModel> list = new ArrayList<SortModel>();
        for (UserEntry user : contacts.values()) {
            // With FALSE, a type "30" contact gives false == true and is left out, while any other
            // type gives false == false and is kept.
            if (official == null || official.booleanValue() == "30".equals(user.getType())) {
                list.add(new SortModel(user.getUsername(), user.getName()));
            }
        }
        return list;
    }

    public static synchronized int getContactCount()
    {
        return contacts.size();
    }

    public static synchronized boolean isContact(String jid)
    {
        return contacts.containsKey(jid);
    }

    public static synchronized String getContactName(String jid)
    {
        UserEntry user = contacts.get(jid);
        // An uncached account is shown as the account itself.
        return user == null ? jid : user.getName();
    }
}
