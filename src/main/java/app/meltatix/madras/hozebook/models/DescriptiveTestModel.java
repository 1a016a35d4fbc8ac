package app.meltatix.madras.hozebook.models;

import java.io.Serializable;

/**
 * One descriptive question of tbl_descriptive_tests. score is the question's full mark; yourScore
 * (0 = not scored yet) and yourAnswerText belong to a running test and are not stored.
 * Serializable because the question list is handed to the workbook screen in an intent.
 */
public class DescriptiveTestModel implements Serializable {
    /**
     * Every field is a primitive or a String, so the object serializes. A field of a
     * non-Serializable type would make passing the list in an intent fail.
     */
    private int id;
    private int bookID;
    private String questionText;
    private String answerText;
    private int page;
    private int term;
    /**
     * Floats, so half marks such as 0.5 or 1.5 fit.
     */
    private float score;
    private float yourScore = 0;
    /**
     * No default, so it is null until setYourAnswerText runs. It does not come from the table row.
     */
    private String yourAnswerText;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBookID() {
        return bookID;
    }

    public void setBookID(int bookID) {
        this.bookID = bookID;
    }

    public String getQuestionText() {
        return questionText;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public String getAnswerText() {
        return answerText;
    }

    public void setAnswerText(String answerText) {
        this.answerText = answerText;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getTerm() {
        return term;
    }

    public void setTerm(int term) {
        this.term = term;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public float getYourScore() {
        return yourScore;
    }

    public void setYourScore(float yourScore) {
        this.yourScore = yourScore;
    }

    public String getYourAnswerText() {
        return yourAnswerText;
    }

    public void setYourAnswerText(String yourAnswerText) {
        this.yourAnswerText = yourAnswerText;
    }
}
