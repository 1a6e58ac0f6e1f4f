/*
 * Lombok-built value holder for a Sentry key, endpoint and filter set.
 */
package co.belrabex.hypersnapsdk.objects;

import java.util.HashSet;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class SentryConfig {
    String sentryKey;
    String sentryEndPoint;
    HashSet<String> sentryFilters;
}
