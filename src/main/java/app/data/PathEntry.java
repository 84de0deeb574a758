/*
 * Plain data holder with only public mutable fields and no behavior, so nothing checks ids, tags,
 * segments or fare values.
 */
package app.data;

/**
 * One OneDayPath row: a trip of a one-day fare group, from one interchange to another, with its
 * fares per vehicle class (W0-W2).
 */
public class PathEntry {
    public int id, groupId;
    public String startIc, startTag, endIc, endTag;
    public int startSegment, endSegment;
    public float amountWo, generalW0, generalW1, generalW2, singleW0, singleW1, singleW2, diffW0, diffW1, diffW2;
}
