/*
 * Only registers a FavoriteParser under "Favorite"; each favorite is stored by that child's own
 * finish.
 */
package app.backup;

import android.content.Context;

import app.data.BillDatabase;

public class FavoritesParser extends XmlNodeHandler {
    public FavoritesParser(Context context, BillDatabase backend) {
        super(context, backend);
        FavoriteParser favoriteParser = new FavoriteParser(context, backend);
        childHandlers.put("Favorite", favoriteParser);
    }
}
