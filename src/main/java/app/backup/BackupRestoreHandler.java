/*
 * Acts as the root SAX handler for restoring a backup. It routes the "MyCars" and "FWFavorites"
 * subtrees to their parsers through the inherited childHandlers map, and wipes the database
 * exactly once, just before the first element is passed on.
 */
package app.backup;

import android.content.Context;

import app.data.BillDatabase;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BackupRestoreHandler extends XmlNodeHandler {
	public BackupRestoreHandler(Context context, BillDatabase database) {
		super(context, database);

		CarRootParser carRootHandler = new CarRootParser(context, database);
		childHandlers.put("MyCars", carRootHandler);

		FavoritesParser favHandler = new FavoritesParser(context, database);
		childHandlers.put("FWFavorites", favHandler);
	}

	@Override
	public void endDocument() throws SAXException {
		textBuffer = null;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	// The database is emptied at the file's first element, once the password has proved right:
	// a wrong one fails before any element.
	public boolean emptied = false;

	@Override
	public void startElement(String uri, String element, String attr, Attributes attributes) throws SAXException {
		// The flag is never cleared, so a second parse through the same instance adds to the rows
		// already there instead of resetting them again.
		if (!emptied) {
			database.resetDatabase();
			emptied = true;
		}
		super.startElement(uri, element, attr, attributes);
	}
}
