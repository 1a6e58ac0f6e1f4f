package app.story2;

import java.util.List;

public class ConditionSpec {
    public String query;
    public List<String> keywords;
    public Integer index;
    public String label;

    /**
     * Fields are copied from a TextStyle. A null style leaves all four null, so isValid is false.
     */
    public ConditionSpec(TextStyle style) {
        if (style != null) {
            this.query = style.fontFamily;
            this.keywords = style.textDecoration;
            this.index = style.fontWeight;
            this.label = style.fontUrl;
        }
    }

    public boolean isValid() {
        // All four must be set, and query and label may not both be empty.
        return (query != null && keywords != null && index != null &&
                label != null) && !(query.equals("") && label.equals(""));
    }

}
