/*
 * Orders AttractionData.Article objects ascending by their sorting text parsed as an integer,
 * counting text that does not parse as 0. The constructor ignores its argument.
 */
package app.data;

import java.util.Comparator;

public class ArticleSortComparator implements Comparator {
    public ArticleSortComparator(AttractionData.Attraction attraction) {

    }

    @Override
    public int compare(final Object o1, final Object o2) {
        AttractionData.Article a = (AttractionData.Article) o1;
        AttractionData.Article b = (AttractionData.Article) o2;
        if (a == null || b == null)
            return -1;
        int a_rating = 0;
        int b_rating = 0;
        try {
            a_rating = Integer.parseInt(a.sorting);
        }
        catch (NumberFormatException ex) {
        }
        try {
            b_rating = Integer.parseInt(b.sorting);
        }
        catch (NumberFormatException ex) {
        }
        // E.g. sortings "3" and "7" give -4, so "3" sorts first.
        return a_rating - b_rating;
    }

}
