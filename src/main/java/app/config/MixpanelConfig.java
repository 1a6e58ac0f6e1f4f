/*
 * Gson-mapped Mixpanel settings holding the per-event switches and the token string, which
 * defaults to empty.
 */
package app.config;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
@Deprecated
public class MixpanelConfig implements Serializable {

   @SerializedName("events")
   private MixpanelEvents mixpanelEvents = new MixpanelEvents();
   @SerializedName("token")
   private String mixpanelToken = "";

}
