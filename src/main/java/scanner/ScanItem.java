/*
 * Serializable bean for one selectable scan entry: label, detail, value, hint, a count starting at
 * 0 and a selection flag starting false. Its strings are null until set.
 */
package scanner;

import java.io.Serializable;

public class ScanItem implements Serializable {
    /**
     * These fields are package-private, so other scanner classes can reach them without the
     * accessors.
     */
    String label, detail;
    int count = 0;
    boolean selected = false;
    String value, hint;

    public String getLabel(){
        return this.label;
    }

    public String getDetail(){
        return this.detail;
    }

    public int getCount(){
        return this.count;
    }

    public String getValue(){
        return this.value;
    }

    public String getHint(){
        return this.hint;
    }

    public boolean isSelected(){
        return this.selected;
    }

    public void setSelected(boolean selected){
        this.selected = selected;
    }

    public void setLabel(String label){
        this.label = label;
    }

    public void setDetail(String detail){
        this.detail = detail;
    }

    /**
     * Stores any int, including negatives, without checks.
     */
    public void setCount(int count){
        this.count = count;
    }

    public void setValue(String value){
        this.value = value;
    }

    public void setHint(String hint){
        this.hint = hint;
    }
}
