package app.backup;

import android.content.Context;

import app.data.BillDatabase;

import org.xml.sax.SAXException;

public class BackupRestoreHandler extends XmlNodeHandler {
	public BackupRestoreHandler(Context context, BillDatabase database) {
		super(context, database);
		database.resetDatabase();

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
}
