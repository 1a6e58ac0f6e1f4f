/*
 * Mutable row holder for feature_flags; inTargetGroup is boxed, so it may be null.
 */
package app.storage;

public class FeatureFlag {

    public String featureFlagId;

    public String key;

    public Boolean inTargetGroup;

    public String experimentType;

    public String variantId;

    public String payload;
}
