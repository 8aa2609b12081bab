/*
 * Turns a string into its pinyin initials. Characters below 0x80 are kept as they are. Any other
 * character is encoded as GB2312, and its two bytes are matched against a table of code ranges.
 */
package com.ralbenor.ixtero.ui.views;

import java.io.UnsupportedEncodingException;

/**
 * 汉字转拼音首字母：GB2312一级汉字按拼音排列，按区位码所在区间得到首字母；其它字符原样保留。
 */
public class CharacterParser
{
    /** 各首字母在GB2312中的起始区位码（无 I、U、V），最后一项为一级汉字的结束 */
    private static final int[] LETTER_STARTS = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7,
            0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9,
            0xD4D1, 0xD7FA };

    /**
     * 23 letters against 24 range starts, so `LETTER_STARTS[i + 1]` is always the end of letter
     * i's range.
     */
    private static final char[] LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ".toCharArray();

    private static CharacterParser instance = new CharacterParser();

    public static CharacterParser getInstance()
    {
        return instance;
    }

    /** 每个汉字换成其拼音首字母（大写），无法识别的汉字换成 '#' */
    public String getSpelling(String chs)
    {
        StringBuilder sb = new StringBuilder();
        if (chs == null) {
            return "";
        }
        for (char c : chs.toCharArray()) {
            // Every character gives exactly one output character, so the result has the same
            // length as the input.
            sb.append(c < 0x80 ? c : firstLetter(c));
        }
        return sb.toString();
    }

    private char firstLetter(char c)
    {
        try {
            // A character whose encoding is not two bytes, or whose code is in no range, falls
            // through to '#'.
            byte[] b = String.valueOf(c).getBytes("GB2312");
            if (b.length == 2) {
                // The high and low bytes are joined into one number for the range check.
                int code = ((b[0] & 0xff) << 8) | (b[1] & 0xff);
                // A code at or above `LETTER_STARTS[2]` and below `LETTER_STARTS[3]` returns
                // `LETTERS[2]`, which is 'C'.
                for (int i = 0; i < LETTERS.length; i++) {
                    if (code >= LETTER_STARTS[i] && code < LETTER_STARTS[i + 1]) {
                        return LETTERS[i];
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return '#';
    }
}
