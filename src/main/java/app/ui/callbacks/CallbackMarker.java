/*
 * Declares an empty interface with no methods to implement.
 */
package app.ui.callbacks;

public interface CallbackMarker {}
