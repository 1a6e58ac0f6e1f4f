/*
 * Full-width horizontal row of story tiles backed by a StoryAdapter built from the widget's
 * content, which starts loading seen state as soon as it is created.
 */
package app.story;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.story2.Widget;

public class StoryListView extends RecyclerView {
    public StoryListView(Context context, Widget widget) {
        super(context);
        // Full width, height wraps the row of stories
        this.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        this.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        this.setAdapter(new StoryAdapter(widget.content));
    }
}
