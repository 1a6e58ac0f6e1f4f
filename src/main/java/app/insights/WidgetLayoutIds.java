/*
 * Holds one int constant, assigned once in a static initializer.
 */
package app.insights;

public final class WidgetLayoutIds {
    public static final int layoutId;

    static {
        layoutId = 2130772022;
    }

}
