/*
 * Stand-in for SQLCipher (its AAR needs Android native libraries): the exception of a failed
 * statement.
 */
package net.sqlcipher;

public class SQLException extends RuntimeException {
    public SQLException(String message) {
        super(message);
    }
}
