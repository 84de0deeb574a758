/*
 * Holds one grouped favorite row as filled by getFavoritesInGroup.
 */
package app.data;

public class NewFavoriteEntry {
	
	public int recordId;
	public int segment;
	public int odometer;
	public int direction;
	public String name;
	public String ext;
	
}
