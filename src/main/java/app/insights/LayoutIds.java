package app.insights;

/**
 * Literal ids fixed here rather than looked up at runtime; the two differ by one.
 */
public final class LayoutIds {
    public static final int layoutPrimary = 2131427386;
    public static final int layoutSecondary = 2131427387;
}
