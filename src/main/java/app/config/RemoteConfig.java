package app.config;

import java.io.Serializable;

import kj.c_2;

import lombok.Data;

@Data
public class RemoteConfig implements Serializable {

   /**
    * The only flag here that defaults to true.
    */
   @c_2("use_branding")
   private boolean useBranding = true;
   @c_2("mixpanelConfig")
   private MixpanelConfig mixpanelConfig = new MixpanelConfig();
   @c_2("useIpToGeo")
   private boolean useIpToGeo = false;
   @c_2("use_compression")
   private boolean useCompression = false;
   @c_2("use_analytics")
   private boolean useAnalytics = false;
   /**
    * Two keys are given here. This field has no default, so it can be null.
    */
   @c_2(value = "analyticsConfig", alternate = "rudderStackConfig")
   private AnalyticsConfig analyticsConfig;
   @c_2("useSelfieVideoRecording")
   private boolean useSelfieVideoRecording = false;

   @Data
   public static class AnalyticsConfig {

      /**
       * Boxed types, so unset values stay null rather than zero.
       */
      @c_2("loggingPercentage")
      private Integer loggingPercentage;
      @c_2("effectiveFrom")
      private String effectiveFrom;

   }

}
