/*
 * Stand-in for Tray (net.grandcentrix.tray), which is not served: thrown when a key was never
 * written.
 */
package net.grandcentrix.tray.core;

public class ItemNotFoundException extends Exception {
    public ItemNotFoundException(String message) {
        super(message);
    }
}
