/*
 * Orders AttractionData.Attraction objects ascending by their sorting text parsed as an integer,
 * counting text that does not parse as 0. The constructor ignores its argument.
 */
package app.data;

import java.util.Comparator;

public class AttractionSortComparator implements Comparator {
    public AttractionSortComparator(AttractionData attractionData) {

    }

    @Override
    public int compare(final Object o1, final Object o2) {
        AttractionData.Attraction a = (AttractionData.Attraction) o1;
        AttractionData.Attraction b = (AttractionData.Attraction) o2;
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
        // E.g. "10" and "x" give 10 - 0 = 10, so the unparseable one sorts first.
        return a_rating - b_rating;
    }
}
