/*
 * Holds one int constant, assigned once in a static initializer.
 */
package app.insights;

public final class WidgetStyleIds {
    public static final int styleId;

    static {
        styleId = 2130903044;
    }

}
