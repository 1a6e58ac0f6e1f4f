/*
 * Serializable configuration bean for a scan session: code lists, an item list, input switches,
 * camera options and numeric limits with defaults. Several getters carry names unlike the field
 * and setter they pair with, so each of those getters notes the setter that fills it. Lists are
 * stored and returned by reference and stay null until set.
 */
package scanner;

import java.io.Serializable;
import java.util.List;

public class ScanSettings implements Serializable {
    /**
     * Each list is kept as passed in, so later changes the caller makes to it show through the
     * getters.
     */
    List<String> scannedCodes, blockedCodes,
      pendingCodes, recentCodes;
    List<ScanItem> items;
    String hint = "Enter waybill no.", errorMessage;

    // defaults
    int batchSize = 3, minLength = 3, maxLength = 3;
    /**
     * requireSignature has no initializer and so starts false, like keyboardEnabled and
     * hddEnabled.
     */
    boolean cameraEnabled = true, keyboardEnabled = false,
    hddEnabled = false, requireSignature;
    boolean flashEnabled = false;
    boolean autoFocus = false, vibrate = true;

    /**
     * Returns scannedCodes from setScannedCodes, which is null until set.
     */
    public List<String> getScannedWaybills(){
        return this.scannedCodes;
    }

    /**
     * Returns the list stored by setBlockedCodes.
     */
    public List<String> getImageCaptureTexts(){
        return this.blockedCodes;
    }

    /**
     * Returns the list stored by setPendingCodes.
     */
    public List<String> getMarkedCancelWaybills(){
        return this.pendingCodes;
    }

    /**
     * Returns the list stored by setRecentCodes.
     */
    public List<String> getCancelledWaybills(){
        return this.recentCodes;
    }

    /**
     * Returns the list stored by setItems.
     */
    public List<ScanItem> getWaybillDataList(){
        return this.items;
    }

    /**
     * Returns batchSize, set by setBatchSize and 3 by default.
     */
    public int getNumberOfImages(){
        return this.batchSize;
    }

    /**
     * Returns minLength, set by setMinLength and 3 by default.
     */
    public int getMismatchThreshold(){
        return this.minLength;
    }

    /**
     * Returns maxLength, set by setMaxLength and 3 by default.
     */
    public int getDigitCount(){
        return this.maxLength;
    }

    /**
     * Returns hint, set by setHint and "Enter waybill no." by default.
     */
    public String getWaybillHint(){
        return this.hint;
    }

    /**
     * Returns errorMessage, set by setErrorMessage and null until then.
     */
    public String getOrderType(){
        return this.errorMessage;
    }

    public boolean isCameraEnabled(){
        return this.cameraEnabled;
    }

    public boolean isKeyboardEnabled(){
        return this.keyboardEnabled;
    }

    public boolean isHddEnabled(){
        return this.hddEnabled;
    }

    /**
     * Returns requireSignature, set by setRequireSignature.
     */
    public boolean isKeyboardOnlyMode(){
        return this.requireSignature;
    }

    public boolean isAutoFocus(){
        return this.autoFocus;
    }

    public boolean isFlashEnabled(){
        return this.flashEnabled;
    }

    public boolean shouldVibrate(){
        return this.vibrate;
    }

    public void setScannedCodes(List<String> scannedCodes){
        this.scannedCodes = scannedCodes;
    }

    public void setBlockedCodes(List<String> blockedCodes){
        this.blockedCodes = blockedCodes;
    }

    public void setPendingCodes(List<String> pendingCodes){
        this.pendingCodes = pendingCodes;
    }

    public void setRecentCodes(List<String> recentCodes){
        this.recentCodes = recentCodes;
    }

    public void setItems(List<ScanItem> items){
        this.items = items;
    }

    public void setBatchSize(int batchSize){
        this.batchSize = batchSize;
    }

    public void setMinLength(int minLength){
        this.minLength = minLength;
    }

    public void setMaxLength(int maxLength){
        this.maxLength = maxLength;
    }

    public void setHint(String hint){
        this.hint = hint;
    }

    public void setErrorMessage(String message){
        this.errorMessage = message;
    }

    public void setCameraEnabled(boolean cameraEnabled){
        this.cameraEnabled = cameraEnabled;
    }

    public void setKeyboardEnabled(boolean keyboardEnabled){
        this.keyboardEnabled = keyboardEnabled;
    }

    public void setHddEnabled(boolean hddEnabled){
        this.hddEnabled = hddEnabled;
    }

    public void setRequireSignature(boolean requireSignature){
        this.requireSignature = requireSignature;
    }

    public void setAutoFocus(boolean autoFocus){
        this.autoFocus = autoFocus;
    }

    public void setVibrate(boolean vibrate){
        this.vibrate = vibrate;
    }

    public void setFlashEnabled(boolean flashEnabled){
        this.flashEnabled = flashEnabled;
    }
}
