/*
 * Stand-in for SQLCipher (its AAR needs Android native libraries): a database that can't be
 * opened.
 */
package net.sqlcipher.database;

import net.sqlcipher.SQLException;

public class SQLiteException extends SQLException {
    public SQLiteException(String message) {
        super(message);
    }
}
