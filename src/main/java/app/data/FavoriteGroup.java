/*
 * Holds a favorite group's id and display name, filled by getFavoriteGroups.
 */
package app.data;

public class FavoriteGroup {
	
	public int groupId;
	public String name;
	
}
