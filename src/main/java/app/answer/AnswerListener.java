package app.answer;

import java.util.List;

/**
 * Receives a survey page's answer: the question type, the page index, whether it was skipped, and
 * the selected ids or values (empty on a skip, null from the thank-you page).
 */
public interface AnswerListener {
    void onAnswer(String questionType, Integer index, Boolean skipped, List selected);
}
