package scanner;

import java.io.Serializable;

public class ScanState implements Serializable {
    /**
     * All flags start false, retryCount at 0 and source at CAMERA; code and info stay null until
     * set.
     */
    boolean loading = false, finished = false,
        paused = false, torchOn = false;
    int retryCount = 0;
    InputSource source = InputSource.CAMERA;
    String code, info;

    public boolean isLoading(){
        return this.loading;
    }

    public boolean isFinished(){
        return this.finished;
    }

    public boolean isPaused(){
        return this.paused;
    }

    public boolean isTorchOn(){
        return this.torchOn;
    }

    public int getRetryCount(){
        return this.retryCount;
    }

    public String getCode(){
        return this.code;
    }

    public String getInfo(){
        return this.info;
    }

    public InputSource getSource(){
        return this.source;
    }

    /**
     * No bound is checked, so any int is stored.
     */
    public void setRetryCount(int count){
        this.retryCount = count;
    }

    public void setCode(String code){
        this.code = code;
    }

    public void setInfo(String info){
        this.info = info;
    }

    public void setSource(InputSource source){
        this.source = source;
    }

    /**
     * This sets loading, whatever its parameter is called.
     */
    public void setLoading(boolean finished){
        this.loading = finished;
    }

    public void setFinished(boolean finished){
        this.finished = finished;
    }

    public void setTorchOn(boolean torch){
        this.torchOn = torch;
    }

    public void setPaused(boolean paused){
        this.paused = paused;
    }
}
