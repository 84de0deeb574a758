/*
 * Declares a single-method callback that receives one int value.
 */
package app.ui.callbacks;

public interface IntCallback {
    void accept(int value);
}
