package app.listeners;

/**
 * Waits on the outcome of initialisation: onFailure() runs once the config is applied
 * (SdkInitTask), onFailure(String) with the error when the init call fails (ViewUtils.notifyFailure).
 */
public interface FailureListener {
    void onFailure();
    void onFailure(String message);
}
