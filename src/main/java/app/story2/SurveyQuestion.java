/*
 * Models one survey question and builds lists of them, either from a JSON array or as a fixed
 * one-question sample. Fields cover the prompt, options and actions as raw JSON arrays, scale
 * range and labels, recording settings, an image, colored scoring, dismissal rules and a nested
 * content Layout. parseQuestions fills the fourteen constructor arguments first and then applies
 * optional keys to the new object, so each question is either dropped whole or kept with defaults
 * for the optional parts that failed.
 */
package app.story2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.json.StyleConfig;

public class SurveyQuestion {
    public String questionId, questionType, questionText, description, buttonText, textPlaceholder, lowLabel, highLabel;
    public JSONArray options;
    public JSONArray onAction;
    public Integer scaleRangeStart, scaleRangeEnd, maxRecordingTime;
    public Boolean requestPermission;
    public String imageUrl;
    /**
     * Stays 0 when no image is given.
     */
    public int imageWidth;
    public Boolean isMandatory = false;

    public Boolean disableDismiss = false;


    public Boolean isColored = false;
    /**
     * Default colors used when isColored is set but a color is absent or rejected by
     * StyleConfig.isHexColor.
     */
    public String promoterColor = "#008000";
    public String passiveColor = "#FFA500";
    public String detractorColor = "#FF0000";

    /**
     * Replaced only when a non-null content object is given; its valid flag is not checked here.
     */
    public Layout content = new Layout();


    // Constructor
    public SurveyQuestion(String questionId, String questionType, String questionText,
                          String description, JSONArray options,  JSONArray onAction, String buttonText, String textPlaceholder,
                          Integer scaleRangeStart, Integer scaleRangeEnd, String lowLabel,
                          String highLabel, Boolean requestPermission, Integer maxRecordingTime) {
        // Assigns the arguments as given, with no null or range checks; the optional fields keep
        // their defaults.
        this.questionId = questionId;
        this.questionType = questionType;
        this.questionText = questionText;
        this.description = description;
        this.options = options;
        this.onAction = onAction;
        this.buttonText = buttonText;
        this.textPlaceholder = textPlaceholder;
        this.scaleRangeStart = scaleRangeStart;
        this.scaleRangeEnd = scaleRangeEnd;
        this.lowLabel = lowLabel;
        this.highLabel = highLabel;
        this.requestPermission = requestPermission;
        this.maxRecordingTime = maxRecordingTime;
    }

    public static List<SurveyQuestion> getSampleQuestions() {
        // Returns one multiple-choice question with four options and an empty action array; if an
        // exception occurs the list comes back empty.
        List<SurveyQuestion> questions = new ArrayList<>();
        try {
            JSONArray options = new JSONArray();

            JSONObject option1 = new JSONObject();
            option1.put("optionId", "option1");
            option1.put("optionText", "Product-Led User Research");
            options.put(option1);

            JSONObject option2 = new JSONObject();
            option2.put("optionId", "option2");
            option2.put("optionText", "Cold calling users");
            options.put(option2);

            JSONObject option3 = new JSONObject();
            option3.put("optionId", "option3");
            option3.put("optionText", "Email Surveys");
            options.put(option3);

            JSONObject option4 = new JSONObject();
            option4.put("optionId", "option4");
            option4.put("optionText", "Something Else");
            options.put(option4);

            questions.add(new SurveyQuestion(
                    "question123",
                    "MCQ_SINGLE_CHOICE",
                    "What is the fastest way to get user inputs?",
                    "This will help us improve your experience",
                    options,
                    new JSONArray(),
                    "",
                    "",
                    0,
                    0,
                    "",
                    "",
                    false,
                    10
            ));


        } catch (Exception e) {
            e.printStackTrace();
        }
        return questions;
    }


    public static List<SurveyQuestion> parseQuestions(JSONArray questionsArray) {
        List<SurveyQuestion> questions = new ArrayList<>();

        // Output order follows the array, minus dropped entries; an empty array returns an empty
        // list.
        for (int i = 0; i < questionsArray.length(); i++) {
            try {
                JSONObject questionObj = questionsArray.getJSONObject(i);

                // Every one of these keys is required; a missing or mistyped one throws into the
                // outer catch and drops this question while the loop continues, so a question
                // without maxRecordingTime is skipped.
                SurveyQuestion question = new SurveyQuestion(
                        questionObj.getString("questionId"),
                        questionObj.getString("questionType"),
                        questionObj.getString("questionText"),
                        questionObj.getString("description"),
                        questionObj.getJSONArray("options"),
                        questionObj.getJSONArray("onAction"),
                        questionObj.getString("buttonText"),
                        questionObj.getString("textPlaceholder"),
                        questionObj.getInt("scaleRangeStart"),
                        questionObj.getInt("scaleRangeEnd"),
                        questionObj.getString("lowLabel"),
                        questionObj.getString("highLabel"),
                        questionObj.getBoolean("requestPermission"),
                        questionObj.getInt("maxRecordingTime")
                );

                // Colors are read only when isColored is true; each present value that passes the
                // hex check replaces its default, and a rejected one is ignored without error.
                if (questionObj.has("isColored") && questionObj.getBoolean("isColored")) {
                    question.isColored = true;
                    if (questionObj.has("promoterColor")) {
                        String promoterColor = questionObj.getString("promoterColor");
                        if (StyleConfig.isHexColor(promoterColor)) {
                            question.promoterColor = promoterColor;
                        }
                    }

                    if (questionObj.has("passiveColor")) {
                        String passiveColor = questionObj.getString("passiveColor");
                        if (StyleConfig.isHexColor(passiveColor)) {
                            question.passiveColor = passiveColor;
                        }
                    }

                    if (questionObj.has("detractorColor")) {
                        String detractorColor = questionObj.getString("detractorColor");
                        if (StyleConfig.isHexColor(detractorColor)) {
                            question.detractorColor = detractorColor;
                        }
                    }
                }

                // The inner try keeps the question when image or content is malformed. A failure
                // in image skips content, and an image with a url but no width keeps the url and
                // leaves imageWidth at 0.
                try {
                    // isNull skips explicit JSON nulls, which getJSONObject would reject.
                    if (questionObj.has("image") && !questionObj.isNull("image")) {
                        JSONObject imageObj = questionObj.getJSONObject("image");
                        question.imageUrl = imageObj.getString("url");
                        question.imageWidth = imageObj.getInt("width");

                    }
                    if (questionObj.has("content") && !questionObj.isNull("content")) {
                        JSONObject contentObj = questionObj.getJSONObject("content");
                        question.content = new Layout(contentObj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Read after the inner try, so these apply even when image or content failed.
                question.isMandatory = questionObj.optBoolean("isMandatory", false);
                question.disableDismiss = questionObj.optBoolean("disableDismiss", false);

                questions.add(question);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return questions;
    }


}
