/*
 * Collects an element's own text into the base buffer, where the parent reads it through getText.
 */
package app.backup;

import android.content.Context;

import app.data.BillDatabase;

public class TextFieldHandler extends XmlNodeHandler {

    public TextFieldHandler(Context ctx, BillDatabase db) {
        super(ctx, db);
    }
}
