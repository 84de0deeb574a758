/*
 * Declares one method that returns a name as a String.
 */
package app.ui.themes;

public interface NameProvider {
    String getName();
}
