/*
 * Serializable record of one scan's progress: four flags, a counter, the input source and two
 * strings, defaulting to false, 0, CAMERA and null. Each accessor pair shares one field whose name
 * differs from the accessor's, as noted below.
 */
package scanner;

import java.io.Serializable;

public class ScanState implements Serializable {
    boolean loading = false, finished = false,
        paused = false, torchOn = false;
    int retryCount = 0;
    InputSource source = InputSource.CAMERA;
    String code, info;

    /**
     * isPacketMatch and setPacketMatch both use loading.
     */
    public boolean isPacketMatch(){
        return this.loading;
    }

    /**
     * Reads finished, which setPacketSkipped writes.
     */
    public boolean isPacketSkipped(){
        return this.finished;
    }

    /**
     * Reads paused, which setMarkedCancel writes.
     */
    public boolean isMarkedCancel(){
        return this.paused;
    }

    /**
     * Reads torchOn, which setImageCaptured writes.
     */
    public boolean isImageCaptured(){
        return this.torchOn;
    }

    public int getScanCount(){
        return this.retryCount;
    }

    public String getPacketCode(){
        return this.code;
    }

    /**
     * Reads info, which setWaybillNumber writes.
     */
    public String getWaybillNumber(){
        return this.info;
    }

    public InputSource getInputType(){
        return this.source;
    }

    public void setScanCount(int count){
        this.retryCount = count;
    }

    public void setPacketCode(String code){
        this.code = code;
    }

    public void setWaybillNumber(String info){
        this.info = info;
    }

    public void setInputType(InputSource source){
        this.source = source;
    }

    public void setPacketMatch(boolean finished){
        this.loading = finished;
    }

    public void setPacketSkipped(boolean finished){
        this.finished = finished;
    }

    public void setImageCaptured(boolean torch){
        this.torchOn = torch;
    }

    public void setMarkedCancel(boolean paused){
        this.paused = paused;
    }
}
