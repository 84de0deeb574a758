/*
 * Holds one FW_Favorite row as read by getAllFavorites and written by insertFavorite.
 */
package app.data;

public class FavoriteEntry {

	public int type;
	public int segment;
	public int orderNumber;
	public int odometer;
	public String tag;
	public String name;

}
