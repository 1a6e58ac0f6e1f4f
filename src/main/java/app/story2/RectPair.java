package app.story2;

import android.graphics.RectF;

import app.media.UiUtils;

public class RectPair {
    public RectF baseRect;
    public RectF sourceRect;

    public RectPair(RectF base, RectF source) {
        this.baseRect = base;
        this.sourceRect = source;
    }

    /**
     * Both offsets are in dp. For example, offsetX=4 and offsetY=8 move the rect 4dp left and
     * 8dp down, and its size is unchanged.
     */
    public RectF computeRect(Integer offsetX, Integer offsetY) {

        RectF r = new RectF(sourceRect);

        // Shift the source rect by the given dp offsets
        return new RectF(
                r.left - UiUtils.dpToPxValue(offsetX),
                r.top + UiUtils.dpToPxValue(offsetY),
                r.right - UiUtils.dpToPxValue(offsetX),
                r.bottom + UiUtils.dpToPxValue(offsetY)
        );
    }
}
