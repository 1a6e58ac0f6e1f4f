/*
 * Fans start, confirm and timeout calls out to every flow in the group, in the order the flows
 * were added. The group begins with the flow that created it.
 */
package com.belnonor.verification;

import java.util.ArrayList;
import java.util.List;

public class FlowGroup {

  private List<VerificationFlow> flows = new ArrayList<>();

  protected FlowGroup(VerificationFlow flow) {
    flows.add(flow);
  }

  protected void start() {
    for (VerificationFlow flow : flows) flow.start();
  }

  protected void addFlow(VerificationFlow flow) {
    flows.add(flow);
  }

  protected void confirm(OtpSubmission session) {
    for (VerificationFlow flow : flows) flow.confirm(session);
  }

  protected void onTimeout() {
    for (VerificationFlow flow : flows) flow.onTimeout();
  }

  /**
   * Removing a flow while one of the loops above is iterating would throw
   * ConcurrentModificationException.
   */
  protected void removeFlow(VerificationFlow flow){
    flows.remove(flow);
  }
}
