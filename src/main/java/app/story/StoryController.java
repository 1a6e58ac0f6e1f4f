package app.story;

/**
 * What a story page asks of the dialog that plays it: slide and story navigation, pause and
 * resume, marking the shown slide, the CTA and closing.
 */
public interface StoryController {
    void resume();

    void pause();

    void next();

    void previous();

    void nextPage();

    void previousPage();

    void markCurrentSeen();

    void onCtaClick();

    void close();
}
