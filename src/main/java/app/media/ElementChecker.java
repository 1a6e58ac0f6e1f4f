/*
 * Strategy for locating on-screen elements: filtering FlowRecords by visibility, building a JSON
 * element list, and resolving an element to a View or rectangles.
 */
package app.media;

import android.app.Activity;
import android.view.View;

import java.util.List;

import app.story2.ElementSelector;

public interface ElementChecker {
    void checkElements(Activity activity, List<FlowRecord> elementIds, ElementListCallback callback);
    void getElementsJson(Activity activity, JsonCallback jsonCallback);
    View getElementView(Activity activity, String fragmentId, String elementId, ElementSelector pathInfo);
    void findElement(Activity activity, String fragmentId, String elementId, ElementSelector pathInfo, RectCallback rectCallback);
}
