/*
 * Gson-mapped on/off switches, one per analytics event, nested under the "events" key of the
 * Mixpanel settings. Lombok's @Data generates the accessors, equals, hashCode and toString.
 * Because each field has an initializer and the class has a no-arg constructor, a key missing from
 * the JSON keeps its default here.
 */
package app.config;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
public class MixpanelEvents implements Serializable {

   @SerializedName("userSession")
   private boolean userSession = false;
   @SerializedName("instructionsScreenLaunched")
   private boolean instructionsScreenLaunched = false;
   @SerializedName("captureScreenLaunched")
   private boolean captureScreenLaunched = false;
   @SerializedName("captureScreenClosed")
   private boolean captureScreenClosed = false;
   @SerializedName("captureSuccessful")
   private boolean captureSuccessful = false;
   /**
    * Unlike most switches, captureFailed defaults to true, so failed captures are reported unless
    * the JSON turns them off.
    */
   @SerializedName("captureFailed")
   private boolean captureFailed = true;
   @SerializedName("oldDocReviewScreenEvents")
   private boolean oldDocReviewScreenEvents = false;
   @SerializedName("apiCallMade")
   private boolean apiCallMade = false;
   @SerializedName("apiCallSuccessful")
   private boolean apiCallSuccessful = false;
   @SerializedName("apiCallFailed")
   private boolean apiCallFailed = false;
   /**
    * otherErrors is the only other switch that defaults to true.
    */
   @SerializedName("otherErrors")
   private boolean otherErrors = true;

}
