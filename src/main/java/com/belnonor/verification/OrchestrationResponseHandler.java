/*
 * Handles the orchestration start reply. It reads the list of available mechanisms, orders them by
 * priority, stores them in the flow's config, and creates and starts a sub-flow for the first one.
 * Confirm replies get no handling here.
 */
package com.belnonor.verification;

import android.util.Log;

import com.belnonor.verification.models.response.Mechanism;
import com.belnonor.verification.models.response.MechanismListResponse;
import com.belnonor.verification.models.response.ResponseEnvelope;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OrchestrationResponseHandler implements VerificationHandler {

  @Override
  public void onStartResponse(
    VerificationFlow flow,
    String response
  ) {
    GsonBuilder gsonBuilder = new GsonBuilder();
    Gson gson = gsonBuilder.create();

    ResponseEnvelope env = gson.fromJson(
      response,
      ResponseEnvelope.class
    );
    if (env.getCode() != 200) {
      VerificationError verificationError = VerificationErrorMapper.fromResponse(env.getCode(), env.getResponse().getError());
      VerificationDetail verificationDetail = new VerificationDetail(
        VerificationType.ORCHESTRATION,
        null,
        flow.lastMechanism,
        VerificationStatus.FAILED,
        verificationError
      );
      VerificationNotifier.dispatch(
        flow.app.getVerificationParams().getVerificationListener(),
        verificationDetail
      );
      String TAG = "nOTP/1.7.0";
      Log.d(TAG, "OnStart: ORCHESTRATION: non 200 response from server, Error code received " + env.getCode());
      return;
    }

    // The whole reply, not the envelope's data field, is parsed again as a MechanismListResponse
    // to get the typed mechanism list.
    MechanismListResponse mechanismListResponse = gson.fromJson(
      response,
      MechanismListResponse.class
    );
    List<Mechanism> mechanisms =
      mechanismListResponse.getResponse()
        .getData();

    // lowest priority value is tried first
    Collections.sort(
      mechanisms,
      new Comparator<Mechanism>() {
        // Sorts in ascending order: priorities 3, 1, 2 become 1, 2, 3.
        public int compare(Mechanism a, Mechanism b) {
          return a.getPriority() - b.getPriority();
        }
      }
    );

    // The flow must be an OrchestrationVerifier, or this cast throws. An empty mechanism list
    // makes get(0) throw. A type string that names no VerificationType after uppercasing makes
    // valueOf throw. The sub-flow is marked last only when it is the sole mechanism.
    OrchestrationVerifier verifier = (OrchestrationVerifier) flow;
    flow.config = new FlowConfig(mechanisms, 0);
    VerificationFlow nextFlow = verifier.createVerifier(
      mechanisms.get(0)
        .getParams(),
      VerificationType.valueOf(
        mechanisms.get(0)
          .getType()
          .toUpperCase()
      ),
      mechanisms.size() == 1
    );
    nextFlow.start();
  }

  @Override
  public void onConfirmResponse(
    VerificationFlow flow,
    String response
  ) {
  }
}
