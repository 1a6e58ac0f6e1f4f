package app.config;

import java.io.Serializable;

import kj.c_2;

import lombok.Data;

@Data
@Deprecated
public class MixpanelConfig implements Serializable {

   /**
    * Starts as a fresh MixpanelEvents, so the field is non-null by default.
    */
   @c_2("events")
   private MixpanelEvents mixpanelEvents = new MixpanelEvents();
   @c_2("token")
   private String mixpanelToken = "";

}
