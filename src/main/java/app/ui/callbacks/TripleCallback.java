/*
 * Declares a generic callback that takes three int keys, each paired with a T value.
 */
package app.ui.callbacks;

public interface TripleCallback<T> {
    void apply(int firstKey, T firstValue, int secondKey, T secondValue, int thirdKey, T thirdValue);
}
