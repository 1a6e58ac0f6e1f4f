/*
 * Gson-mapped feature switches from the remote configuration, with nested Mixpanel and analytics
 * settings. Keys absent from the JSON keep the defaults written here, so an empty object yields
 * branding on and every other boolean off.
 */
package app.config;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class RemoteConfig implements Serializable {

   @SerializedName("use_branding")
   private boolean useBranding = true;
   @SerializedName("mixpanelConfig")
   private MixpanelConfig mixpanelConfig = new MixpanelConfig();
   @SerializedName("useIpToGeo")
   private boolean useIpToGeo = false;
   @SerializedName("use_compression")
   private boolean useCompression = false;
   @SerializedName("use_analytics")
   private boolean useAnalytics = false;
   /**
    * Gson reads either "analyticsConfig" or "rudderStackConfig" into this field and writes it back
    * under "analyticsConfig". With no initializer, it stays null when neither key is present.
    */
   @SerializedName(value = "analyticsConfig", alternate = "rudderStackConfig")
   private AnalyticsConfig analyticsConfig;
   @SerializedName("useSelfieVideoRecording")
   private boolean useSelfieVideoRecording = false;

   /**
    * Both fields are boxed types, so either one stays null when its key is missing.
    */
   @Data
   public static class AnalyticsConfig {

      @SerializedName("loggingPercentage")
      private Integer loggingPercentage;
      @SerializedName("effectiveFrom")
      private String effectiveFrom;

   }

}
