/*
 * Reads and edits two favorite stores: the flat FW_Favorite table keyed by tag, and grouped
 * favorites in FW_New_Favorite, whose groups live in FW_New_Favorite_Group. Within a group, ONo
 * holds a position. addNewFavorite appends past the current maximum and removeNewFavorite
 * renumbers to close gaps, so list order follows ONo. migrateFavorites copies flat favorites into
 * a newly created group, looking up direction and extra data through FMDB with the stored context.
 * Each method opens its own database and closes it, and writing methods wrap their statements in a
 * transaction.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorrinor.ezetc.fmdb.FMDB;
import com.lorrinor.ezetc.fmdb.POI;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class FavoriteDatabase extends EtcDatabase {
	
	/**
	 * Kept for migrateFavorites, which needs it to construct an FMDB lookup.
	 */
	public Context context;
	
	public FavoriteDatabase(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * Returns groups in ascending ONo order, each holding only id and name. An empty table gives
	 * an empty list.
	 */
	public ArrayList<FavoriteGroup> getFavoriteGroups() {
		ArrayList<FavoriteGroup> groups = new ArrayList<FavoriteGroup>();
		
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT GroupId,ONo,Name FROM FW_New_Favorite_Group ORDER BY Ono ASC";
		Cursor cursor = db.rawQuery(sql, null);
		while(cursor.moveToNext()) {
			FavoriteGroup group = new FavoriteGroup();
			group.groupId = cursor.getInt(0);
			cursor.getInt(1);
			group.name = cursor.getString(2);
			groups.add(group);
		}
		cursor.close();
		db.close();
		return groups;
	}
	
	/**
	 * groupId is concatenated into the SQL text. Results come back in ONo order, matching the
	 * positions maintained by addNewFavorite and removeNewFavorite.
	 */
	public ArrayList<NewFavoriteEntry> getFavoritesInGroup(int groupId) {
		ArrayList<NewFavoriteEntry> favorites = new ArrayList<NewFavoriteEntry>();
		
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT Id,ONo,Tag,Segment,Odometer,Dir,Name,Ext FROM FW_New_Favorite WHERE GroupId = " + groupId + " ORDER BY ONo ASC";
		Cursor cursor = db.rawQuery(sql, null);
		while(cursor.moveToNext()) {
			NewFavoriteEntry entry = new NewFavoriteEntry();
			entry.recordId = cursor.getInt(0);
			cursor.getInt(1);
			cursor.getString(2);
			entry.segment = cursor.getInt(3);
			entry.odometer = cursor.getInt(4);
			entry.direction = cursor.getInt(5);
			entry.name = cursor.getString(6);
			entry.ext = cursor.getString(7);
			favorites.add(entry);
		}
		cursor.close();
		db.close();
		return favorites;
	}
	
	public void addFavorite(POI poi) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		String sql = "INSERT INTO FW_Favorite(Type,Tag,Name,Segment,Odometer) VALUES(?,?,?,?,?)";
		db.execSQL(sql, new Object[] { poi.type, poi.tag, poi.name, poi.segment, poi.odometer });
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
	
	public void addNewFavorite(int groupId, POI poi) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		
		// Stays 0 when the group has no entries, so the first favorite gets ONo 1. With existing
		// positions 1, 2 and 3, the query returns 3 and the new row gets 4. Reading and inserting
		// inside one transaction keeps the two steps together.
		int orderNumber = 0;
		String sql = "SELECT ONo FROM FW_New_Favorite WHERE GroupId = " + groupId + " ORDER BY ONo DESC Limit 1";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			orderNumber = cursor.getInt(0);
		}
		cursor.close();
		
		sql = "INSERT INTO FW_New_Favorite(ONo,Tag,Segment,Odometer,Dir,Name,GroupId,Ext) VALUES(?,?,?,?,?,?,?,?)";
		db.execSQL(sql, new Object[] { orderNumber + 1, poi.tag, poi.segment, poi.odometer, poi.dir, poi.name, groupId, poi.ext });
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
	
	/**
	 * True when at least one FW_Favorite row has exactly this tag. Only whether a first row exists
	 * is checked.
	 */
	public boolean containsTag(String tag) {
		Set<String> tagSet = new HashSet<String>();
		SQLiteDatabase db = getWritableDatabase();
		String sql = "SELECT Tag FROM FW_Favorite WHERE Tag=?";
		Cursor cursor = db.rawQuery(sql, new String[]{tag});
		boolean contains = cursor.moveToNext();
		cursor.close();
		db.close();
		return contains;
	}
	
	/**
	 * Each call inserts another group row with the same fixed name. Only rows with Type 1 are
	 * copied. Their positions count from 0 in cursor order, and every copy is given GroupId 1.
	 */
	public void migrateFavorites() {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		
		String sql = "INSERT INTO FW_New_Favorite_Group(ONo,Name) VALUES(0,'\u9810\u8a2d\u8def\u5f911')";
		db.execSQL(sql);
		
		FMDB fmdb = new FMDB(context);
		int orderNumber = 0;
		sql = "SELECT Id,ONo,Type,Tag,Segment,Odometer,Name FROM FW_Favorite";
		Cursor cursor = db.rawQuery(sql, null);
		while(cursor.moveToNext()) {
			cursor.getInt(0);
			cursor.getInt(1);
			int type = cursor.getInt(2);
			String tag = cursor.getString(3);
			int segment = cursor.getInt(4);
			int odometer = cursor.getInt(5);
			String name = cursor.getString(6);
			
			// The POI lookup by tag supplies the dir and ext values that FW_Favorite lacks. It
			// runs for every row, including rows the type check then skips.
			POI poi = fmdb.getPOIWithTag(tag);
			
			if (type == 1) {
				sql = "INSERT INTO FW_New_Favorite(ONo,Tag,Segment,Odometer,dir,Name,GroupId,Ext) VALUES(?,?,?,?,?,?,?,?)";
				db.execSQL(sql, new Object[] { orderNumber, tag, segment, odometer, poi.dir, name, 1, poi.ext });
				// orderNumber advances only for copied rows, so positions stay consecutive: rows
				// of types 1, 2, 1 get positions 0 and 1.
				orderNumber++;
			}
		}
		cursor.close();
		
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
	
	public void removeFavorite(String tag) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		String sql = "DELETE FROM FW_Favorite WHERE Tag=?";
		db.execSQL(sql, new Object[] { tag });
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
	
	public void removeNewFavorite(int groupId, String tag) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		
		String sql = "SELECT ONo FROM FW_New_Favorite WHERE GroupId = " + groupId + " AND Tag = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(tag) });
		// With no match, the transaction is ended without being marked successful, so nothing is
		// committed, and the method returns early.
		if (cursor.getCount() == 0) {
			cursor.close();
			db.endTransaction();
			db.close();
			return;
		}
		cursor.moveToFirst();
		// Only the first matching row's position is kept, while the delete below removes every row
		// with this tag in the group.
		int orderNumber = cursor.getInt(0);
		cursor.close();
		
		sql = "DELETE FROM FW_New_Favorite WHERE GroupId = " + groupId + " AND Tag = ?";
		db.execSQL(sql, new Object[] { String.valueOf(tag) });
		
		// Close the gap left in the ordering of the remaining entries
		sql = "SELECT * FROM FW_NEW_Favorite WHERE GroupId = " + groupId + " AND ONo > " + orderNumber;
		cursor = db.rawQuery(sql, null);
		while(cursor.moveToNext()) {
			// Each later row moves down by one: deleting position 2 from 1, 2, 3, 4 turns 3 into 2
			// and 4 into 3. Values are read from the SELECT * cursor by column name, so the table
			// must keep its Id and ONo columns.
			sql = "UPDATE FW_New_Favorite SET ONo = " + (cursor.getInt(cursor.getColumnIndex("ONo")) - 1) + " WHERE Id = " + cursor.getInt(cursor.getColumnIndex("Id"));
			db.execSQL(sql);
		}
		cursor.close();
		
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
	}
	
	/**
	 * Collects tags into a set, so a tag stored on several rows appears once.
	 */
	public Set<String> getAllTags() {
		Set<String> tagSet = new HashSet<String>();
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT Tag FROM FW_Favorite";
		Cursor cursor = db.rawQuery(sql, null);
		while(cursor.moveToNext()) {
			tagSet.add(cursor.getString(0));
		}
		cursor.close();
		db.close();
		return tagSet;
	}
	
	/**
	 * Adds one entry per matching row, ordered by each row's position. A tag present in several
	 * groups yields several ids, and an id repeats if the tag occurs twice in one group.
	 */
	public ArrayList<Integer> getGroupIdsForTag(String tag) {
		ArrayList<Integer> groupIds = new ArrayList<Integer>();
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT GroupId, ONo FROM FW_New_Favorite WHERE Tag = ? ORDER BY ONo ASC";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(tag) });
		while (cursor.moveToNext()) {
			groupIds.add(cursor.getInt(0));
		}
		cursor.close();
		db.close();
		return groupIds;
	}
	
	/**
	 * Returns an empty string when no group has this id.
	 */
	public String getGroupName(int groupId) {
		String groupName = "";
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT Name FROM FW_New_Favorite_Group WHERE GroupId = " + groupId;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToNext()) {
			groupName = cursor.getString(0);
		}
		cursor.close();
		db.close();
		return groupName;
	}
	
	/**
	 * Without ORDER BY, SQLite decides the row order. Unlike the grouped query, orderNumber is
	 * copied into each entry.
	 */
	public ArrayList<FavoriteEntry> getAllFavorites() {
		ArrayList<FavoriteEntry> favorites = new ArrayList<FavoriteEntry>();
		SQLiteDatabase db = getReadableDatabase();
		String sql = "SELECT Id,ONo,Type,Tag,Segment,Odometer,Name FROM FW_Favorite";
		Cursor cursor = db.rawQuery(sql, null);
		while(cursor.moveToNext()) {
			FavoriteEntry entry = new FavoriteEntry();
			cursor.getInt(0);
			entry.orderNumber = cursor.getInt(1);
			entry.type = cursor.getInt(2);
			entry.tag = cursor.getString(3);
			entry.segment = cursor.getInt(4);
			entry.odometer = cursor.getInt(5);
			entry.name = cursor.getString(6);
			favorites.add(entry);
		}
		cursor.close();
		db.close();
		return favorites;
	}
	
}
