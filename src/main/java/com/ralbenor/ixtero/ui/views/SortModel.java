/*
 * Builds a contact entry from a jid and a name. The constructor derives, once, an upper-cased
 * spelling and a one-letter sort key. The key is the spelling's first character when that
 * character is A to Z, otherwise '#', so empty or non-letter spellings group under '#'.
 */
package com.ralbenor.ixtero.ui.views;

/**
 * 联系人列表的一项：名称、帐号和排序用的首字母
 */
public class SortModel
{
    private String name;

    private String jid;

    /** 名称拼音的首字母（A-Z），其它为 "#" */
    private String sortLetters;

    /** 名称的拼音首字母串，同一首字母内排序用 */
    private String spelling;

    public SortModel(String jid, String name)
    {
        this.jid = jid;
        this.name = name;
        this.spelling = CharacterParser.getInstance().getSpelling(name).toUpperCase();
        String letter = spelling.length() > 0 ? spelling.substring(0, 1) : "#";
        // Spelling 'ZS' gives 'Z'; '3A' or an empty spelling gives '#'.
        this.sortLetters = letter.matches("[A-Z]") ? letter : "#";
    }

    public String getName()
    {
        return name;
    }

    public String getJid()
    {
        return jid;
    }

    public String getSortLetters()
    {
        return sortLetters;
    }

    public String getSpelling()
    {
        return spelling;
    }
}
