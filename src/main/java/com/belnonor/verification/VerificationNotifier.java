package com.belnonor.verification;

/**
 * Routes a detail to the listener method that matches its status.
 */
class VerificationNotifier {

  static void dispatch(VerificationListener listener, VerificationDetail detail) {
    switch (detail.getVerificationStatus()) {
      case STARTED:
        listener.onVerificationStarted(detail);
        break;
      case SUCCESS:
        listener.onVerificationSuccess(detail);
        break;
      case FAILED:
        listener.onVerificationFailed(detail);
        break;
    }
  }
}
