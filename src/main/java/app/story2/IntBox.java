/*
 * Wraps one mutable int so every holder of the same box sees its updates.
 */
package app.story2;

public class IntBox {
    public int value;
    public IntBox(int v) { this.value = v; }
}
