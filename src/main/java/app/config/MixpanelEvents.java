package app.config;

import java.io.Serializable;

import kj.c_2;

import lombok.Data;

/**
 * Per-event switches. Only captureFailed and otherErrors start true; all others start false.
 */
@Data
public class MixpanelEvents implements Serializable {

   @c_2("userSession")
   private boolean userSession = false;
   @c_2("instructionsScreenLaunched")
   private boolean instructionsScreenLaunched = false;
   @c_2("captureScreenLaunched")
   private boolean captureScreenLaunched = false;
   @c_2("captureScreenClosed")
   private boolean captureScreenClosed = false;
   @c_2("captureSuccessful")
   private boolean captureSuccessful = false;
   @c_2("captureFailed")
   private boolean captureFailed = true;
   @c_2("oldDocReviewScreenEvents")
   private boolean oldDocReviewScreenEvents = false;
   @c_2("apiCallMade")
   private boolean apiCallMade = false;
   @c_2("apiCallSuccessful")
   private boolean apiCallSuccessful = false;
   @c_2("apiCallFailed")
   private boolean apiCallFailed = false;
   @c_2("otherErrors")
   private boolean otherErrors = true;

}
