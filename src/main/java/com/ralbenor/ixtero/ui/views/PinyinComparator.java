/*
 * Orders SortModel entries by spelling, keeping entries whose sort letter is "#" at the end.
 */
package com.ralbenor.ixtero.ui.views;

import java.util.Comparator;

/**
 * 按拼音首字母排序，"#" 排在最后
 */
public class PinyinComparator implements Comparator<SortModel>
{
    @Override
    public int compare(SortModel o1, SortModel o2)
    {
        boolean other1 = "#".equals(o1.getSortLetters());
        boolean other2 = "#".equals(o2.getSortLetters());
        // In a mixed pair, the "#" entry sorts after. Otherwise, String.compareTo on the spellings
        // decides, and that comparison is case-sensitive.
        if (other1 != other2) {
            return other1 ? 1 : -1;
        }
        return o1.getSpelling().compareTo(o2.getSpelling());
    }
}
