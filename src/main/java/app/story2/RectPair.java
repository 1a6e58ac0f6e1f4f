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
     * Both paddings are in dp. For example, padding1=4 and padding2=8 move the rect 4dp left and
     * 8dp down, and its size is unchanged.
     */
    public RectF computeRect(Integer padding1, Integer padding2) {

        RectF r = new RectF(sourceRect);

        // Shift the source rect by the given dp offsets
        RectF result = new RectF(
                r.left - UiUtils.dpToPxValue(padding1),
                r.top + UiUtils.dpToPxValue(padding2),
                r.right - UiUtils.dpToPxValue(padding1),
                r.bottom + UiUtils.dpToPxValue(padding2)
        );

        return result;
    }
}
