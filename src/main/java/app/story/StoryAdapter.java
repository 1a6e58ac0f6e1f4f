/*
 * Shows a horizontal list of story tiles and opens a full-screen StoryDialog when one is tapped.
 * Building the adapter starts a background StoryViewLoadTask over the story list. Its callback
 * returns a map from story id to the last seen slide index, which sortStories stores and uses to
 * reorder the list in place before a full refresh. onBindViewHolder reads the same map to choose
 * the seen or unseen ring image, and dismissing a dialog opened from a tile runs the load again so
 * ordering and rings follow what was viewed. The static showStories entry point opens a dialog
 * with no adapter, once feature-flag records are available.
 */
package app.story;

import app.insights.CampaignTrigger;
import app.insights.InsightsManager;
import app.insights.IdRes;
import app.insights.LayoutRes;
import app.json.DebugLog;
import app.media.LayoutBuilder;
import app.media.UiUtils;
import app.storage.StoryViewLoadTask;
import app.storage.WidgetRecord;
import app.executor2.TaskExecutor;
import app.executor2.WidgetLoadTask;
import app.story2.Layout;
import app.story2.Slide;
import app.story2.Story;
import app.story2.StoriesContent;
import app.story2.StoryStyle;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoryAdapter extends RecyclerView.Adapter<StoryAdapter.StoryViewHolder> {
    /**
     * Same list object as content.stories and the one handed to each dialog opened from a tile;
     * sortStories clears and refills it in place, so all of them see the new order.
     */
    public List<Story> stories;
    public StoryStyle config;
    /**
     * Story id to the index of the last seen slide; a missing id counts as -1, meaning nothing
     * seen. Replaced as a whole by sortStories and passed by reference to dialogs opened from
     * tiles.
     */
    public Map<String, Integer> indexById = new HashMap<>();

    public StoryAdapter(StoriesContent content) {
        this.stories = content.stories;
        this.config = content.storySettings;
        // Until this load's callback runs, indexById is empty, so every story with at least one
        // slide is drawn with the unseen ring.
        fetchStories();
    }

    private void openStory(int index, View view) {
        // The view's context is resolved to its hosting Activity; the dialog gets this adapter's
        // list, settings and seen map, and its dismiss callback reloads seen state.
        Activity activity = CampaignTrigger.findActivity(view.getContext());
        if (activity instanceof FragmentActivity) {
            StoryDialog storyDialog = new StoryDialog(activity, stories, index, config, indexById, () -> onDialogDismissed());
            storyDialog.show();
        } else {
            DebugLog.log("Story Dialog is not shown since the parent is not a FragmentActivity; Refer to docs.");
        }


    }

    public static void showStories(Context contextRef, String flowName, String slideId) {
        // Cached feature-flag records are used directly when there are any.
        if (!InsightsManager.getInstance().getFeatureFlags().isEmpty()) {
            showStoriesDialog(contextRef, flowName, slideId, InsightsManager.getInstance().getFeatureFlags());
        } else {
            // With no records yet, the dialog is shown from the setRemoteConfig callback with
            // whatever records it delivers.
            InsightsManager.getInstance().setRemoteConfig(
                    records -> {
                        showStoriesDialog(contextRef, flowName, slideId, records);
                    }
            );
        }
    }

    // Favourites first, then stories with unseen slides, then fully seen ones
    private void sortStories(Map<String, Integer> indexById) {
        this.indexById = indexById;
        List<Story> newStories = new ArrayList<>();

        List<Story> seenStories = new ArrayList<>();
        List<Story> unseenStories = new ArrayList<>();

        for (Story currentStory : stories) {

            // -1 stands for no slide seen. Example: 4 slides with stored index 2 gives 3 > 2, so
            // unseen; stored index 3 gives 3 > 3 false, so seen.
            int index = -1;
            if (indexById.containsKey(currentStory.storyId)) {
                index = indexById.get(currentStory.storyId);
            }

            // Favourites go first whatever their seen state; within each group the input order is
            // kept.
            if (currentStory.isFavourite) {
                newStories.add(currentStory);
            } else if (currentStory.slides.size() - 1 > index) {
                unseenStories.add(currentStory);
            } else {
                seenStories.add(currentStory);
            }
        }

        // Refilled rather than replaced so the shared list object stays the same for the content
        // and any dialog holding it.
        stories.clear();
        stories.addAll(newStories);
        stories.addAll(unseenStories);
        stories.addAll(seenStories);
        // Full refresh because any position may have moved.
        notifyDataSetChanged();
    }

    public static void showStoriesDialog(Context context, String flowName, String slideId, List<WidgetRecord> records) {
        // WidgetLoadTask resolves the stories, settings, starting story index and slide index for
        // the given flow and slide ids; a null story list or config ends the call without showing
        // anything.
        TaskExecutor.executeTask(new WidgetLoadTask(flowName, slideId, records,
                (loadedStories, loadedConfig, loadedIndex, pageIndex) -> {
                    if (loadedStories == null || loadedConfig == null) return;
                    // Posting to the main looper keeps dialog creation on the UI thread whatever
                    // thread the task callback runs on.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        // An empty seen map makes setupPager open each story at its first slide,
                        // and the dismiss callback does nothing because no adapter needs
                        // refreshing.
                        StoryDialog storyDialog = new StoryDialog(
                                context,
                                loadedStories,
                                loadedIndex,
                                loadedConfig,
                                new HashMap<>(),
                                () -> {
                                }
                        );
                        storyDialog.show();
                        // Must follow show(): the pager is only looked up in onCreate, which the
                        // first show() triggers; goToPage then moves off the first-slide default.
                        storyDialog.goToPage(pageIndex);
                    });
                }
        ));
    }

    private void onDialogDismissed() {
        fetchStories();
    }

    @Override
    public StoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        StoryViewHolder holder;
        View view;

        // The thumbnail type is fixed per adapter, so one layout serves every holder; rect tiles
        // get a sized card image and a title as wide as that image.
        if (config.thumbnailType.equals("THUMBNAIL_TYPE_RECT")) {
            view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.storyItemRect, parent, false);
            holder = new StoryViewHolder(view, config);

            holder.rectImage.getLayoutParams().height = (int) UiUtils.dpToPxValue(config.backgroundImageHeight);
            holder.rectImage.getLayoutParams().width = (int) UiUtils.dpToPxValue(config.backgroundImageWidth);
            holder.title.getLayoutParams().width = (int) UiUtils.dpToPxValue(config.backgroundImageWidth);
            holder.cardView.setRadius((int) UiUtils.dpToPxValue(config.backgroundImageBorderRadius));

        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.storyItem, parent, false);
            holder = new StoryViewHolder(view, config);
            // Circle tiles make the title 4 dp wider than the ring.
            holder.title.getLayoutParams().width = (int) UiUtils.dpToPxValue(config.borderSize + 4);
        }

        int storySpacing = (int) UiUtils.dpToPxValue(config.interStorySpacing);

        // Half the spacing on each side gives neighbouring tiles the full gap between them; 8 dp
        // spacing pads 4 dp left and right.
        holder.itemView.setPadding(storySpacing / 2, 0, storySpacing / 2, 0);

        holder.thumbnail.getLayoutParams().width = (int) UiUtils.dpToPxValue(config.thumbnailSize);
        holder.thumbnail.getLayoutParams().height = (int) UiUtils.dpToPxValue(config.thumbnailSize);

        holder.seenRing.getLayoutParams().width = (int) UiUtils.dpToPxValue(config.borderSize);
        holder.seenRing.getLayoutParams().height = (int) UiUtils.dpToPxValue(config.borderSize);

        return holder;
    }

    @Override
    public int getItemCount() {
        return stories.size();
    }

    /**
     * Called from the constructor and after each dialog dismissal; the task's callback passes the
     * seen-index map to sortStories.
     */
    public void fetchStories() {
        TaskExecutor.executeTask(new StoryViewLoadTask(stories, (indexById) -> sortStories(indexById)));
    }

    @Override
    public void onBindViewHolder(StoryViewHolder holder, int position) {
        Story story = stories.get(position);
        List<Slide> pages = story.slides;
        // Same unseen rule as sortStories: any slide beyond the stored index selects the unseen
        // ring image.
        int seenIndex = indexById.containsKey(story.storyId) ? indexById.get(story.storyId) : -1;


        Glide.with(holder.seenRing.getContext())
                .load((pages.size() - 1) > seenIndex ?
                        config.unseenBorderUrl : config.seenBorderUrl)
                .into(holder.seenRing);

        Glide.with(holder.thumbnail.getContext())
                .load(story.thumbnailImg)
                .transform(new CenterCrop())
                .into(holder.thumbnail);

        Layout layout = new Layout();
        layout.alignX = "CENTER";
        LayoutBuilder.styleText(holder.title.getContext(), layout, config.storyTitleStyle, holder.title, story.storyTitle, true);

        // Rect thumbnails also show a background image
        boolean rectAcitveState = config.thumbnailType.equals("THUMBNAIL_TYPE_RECT");
        if (rectAcitveState) {
            Glide.with(holder.rectImage.getContext())
                    .load(story.backgroundImg)
                    .transform(new CenterCrop())
                    .into(holder.rectImage);
        }

        // Holders are recycled, so the badge must be hidden explicitly for stories that are not
        // favourites.
        if (story.isFavourite) {
            holder.badge.setVisibility(View.VISIBLE);
            Glide.with(holder.badge.getContext())
                    .load(config.favouriteIconUrl)
                    .into(holder.badge);


            int favIconSize = (int) UiUtils.dpToPxValue(config.favouriteIconSize);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(favIconSize, favIconSize);

            params.gravity = Gravity.BOTTOM | Gravity.END;

            // Rect tiles inset the badge from the bottom-right corner by these pixel margins;
            // circle tiles keep it flush.
            if (rectAcitveState) {
                params.bottomMargin = 16;
                params.rightMargin = 12;

            }

            holder.badge.setLayoutParams(params);
        } else {
            holder.badge.setVisibility(View.GONE);
        }

        // The bound position becomes the dialog's starting story index.
        holder.itemView.setOnClickListener((view) -> openStory(position, view));
    }

    public static class StoryViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail, seenRing, badge;
        public ShapeableImageView rectImage;
        public CardView cardView;
        public MaterialTextView title;

        public StoryViewHolder(View itemView, StoryStyle config) {
            super(itemView);
            thumbnail = itemView.findViewById(IdRes.storyThumbnail);
            seenRing = itemView.findViewById(IdRes.storyRing);
            title = itemView.findViewById(IdRes.storyTitle);
            badge = itemView.findViewById(IdRes.favouriteIcon);
            // These views only exist in the rect layout; for circle tiles rectImage and cardView
            // stay null.
            if (config.thumbnailType.equals("THUMBNAIL_TYPE_RECT")) {
                rectImage = itemView.findViewById(IdRes.rectImage);
                cardView = itemView.findViewById(IdRes.rectCard);
            }

        }
    }

    /**
     * Invoked by StoryDialog.dismiss after the dialog window is dismissed.
     */
    public interface DismissCallback {
        void onDismiss();
    }
}
