package app.model;

/**
 * A string value paired with the path it belongs to.
 */
public interface PathValue {
    String getPath();

    String getValue();
}
