/*
 * Copies four font fields from a TextStyle and reports whether together they are complete enough
 * to use.
 */
package app.story2;

import java.util.List;

public class ConditionSpec {
    public String fontFamily;
    public List<String> textDecoration;
    public Integer fontWeight;
    public String fontUrl;

    public ConditionSpec(TextStyle style) {
        // A null style leaves every field null, so isValid then returns false.
        if (style != null) {
            this.fontFamily = style.fontFamily;
            this.textDecoration = style.textDecoration;
            this.fontWeight = style.fontWeight;
            this.fontUrl = style.fontUrl;
        }
    }

    public boolean isValid() {
        // All four must be set, and fontFamily and fontUrl may not both be empty.
        return (fontFamily != null && textDecoration != null && fontWeight != null &&
                fontUrl != null) && !(fontFamily.equals("") && fontUrl.equals(""));
    }

}
