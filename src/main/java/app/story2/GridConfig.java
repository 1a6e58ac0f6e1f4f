package app.story2;

import org.json.JSONObject;

/**
 * Grid settings of a GRID or HORIZONTALSCROLL layout: the column count and the spacing between
 * cells in dp. Absent keys keep their defaults.
 */
public class GridConfig {
    public int columns = 1;
    public int horizontalSpacing = 0;
    public int verticalSpacing = 0;

    public GridConfig() {

    }

    public GridConfig(JSONObject data) {
        this.columns = data.optInt("columns", columns);
        this.horizontalSpacing = data.optInt("horizontalSpacing", horizontalSpacing);
        this.verticalSpacing = data.optInt("verticalSpacing", verticalSpacing);
    }
}
