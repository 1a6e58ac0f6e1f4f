/*
 * Declares bulk insert, a full-row update keyed by featureFlagId, and single-row lookup for
 * FeatureFlag.
 */
package app.storage;

public interface FeatureFlagDao {

    void insertAll(FeatureFlag... featureFlags);

    void update(String featureFlagId, String key, Boolean inTargetGroup,
                       String experimentType, String variantId, String payload);

    FeatureFlag findById(String featureFlagId);
}
