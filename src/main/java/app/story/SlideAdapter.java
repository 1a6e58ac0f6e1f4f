/*
 * Feeds a ViewPager2 with one SlideFragment per entry in slides, handing each fragment the shared
 * controller and style. Each fragment gets a watch callback bound to its own position, which
 * reports a "videoWatched" event for that slide of storyInfo through ApiRequests.trackStory.
 */
package app.story;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

import app.story2.Slide;
import app.story2.Story;
import app.story2.StoryStyle;

import plotline.sdk.ApiRequests;

public class SlideAdapter extends FragmentStateAdapter {

    public List<Slide> slides;
    public final StoryStyle storyConfig;
    public StoryController controller;
    public Story storyInfo;

    public SlideAdapter( FragmentActivity fragmentActivity,List<Slide> slides,StoryStyle storyConfig,StoryController controller,Story storyInfo) {
        super(fragmentActivity);
        this.slides = slides;
        this.controller=controller;
        this.storyConfig=storyConfig;
        this.storyInfo=storyInfo;
    }

    @Override
    public Fragment createFragment(int position) {
        // The anonymous callback captures position, so the slideId it tracks is whichever slide
        // sits at that index in slides when the callback fires.
        SlideFragment fragment = SlideFragment.newInstance(slides.get(position), new WatchCallback() {
            @Override
            public void onWatched(String systemTime) {
                if(storyInfo!=null && slides!=null && slides.get(position)!=null) {
                    ApiRequests.trackStory(storyInfo.storyId, slides.get(position).slideId, "videoWatched", systemTime,false);
                }
            }
        });
        // Controller and style are set right after newInstance and before the pager attaches the
        // fragment, so onCreateView already sees them.
        fragment.setController(controller);
        fragment.setStoryConfig(storyConfig);
        return fragment;
    }

    @Override
    public int getItemCount() {
        // Reads slides directly, so replacing or mutating the list changes the page count the
        // pager sees.
        return slides.size();
    }
}
