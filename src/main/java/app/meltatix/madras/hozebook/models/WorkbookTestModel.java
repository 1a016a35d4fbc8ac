/*
 * Gson-mapped holder for one saved test result: the book it belongs to, a numeric test type, the
 * counts of correct, incorrect and unanswered questions, the range as text, an integer time and
 * two date strings. Each field has a plain getter and setter, and nothing here checks the values
 * or ties the three counts to a total.
 */
package app.meltatix.madras.hozebook.models;

import com.google.gson.annotations.SerializedName;

/**
 * One saved multiple-choice test result (tbl_workbooks, GetUserAzmoon's msg.azmoon[]), named by
 * the keys SaveAzmoon is sent with, like WorkbookDescriptiveTestModel.
 */
public class WorkbookTestModel {
    /**
     * The JSON key "bookid" fills this field when a response is parsed and names it again when the
     * object is serialized.
     */
    @SerializedName("bookid")
    private int bookID;
    @SerializedName("azmoon_type")
    private int testType;
    @SerializedName("azmoon_true")
    private int correctAnswer;
    @SerializedName("azmoon_false")
    private int incorrectAnswer;
    @SerializedName("azmoon_none")
    private int withoutAnswer;
    /**
     * Kept as the text sent under "azmoon_mahdoode", not parsed into numbers.
     */
    @SerializedName("azmoon_mahdoode")
    private String range;
    @SerializedName("azmoon_time")
    private int time;
    /**
     * Both dates stay strings exactly as received, and nothing converts between date and
     * shamsiDate.
     */
    @SerializedName("azmoon_date")
    private String date;
    @SerializedName("shamsidate")
    private String shamsiDate;

    public int getBookID() {
        return bookID;
    }

    public void setBookID(int bookID) {
        this.bookID = bookID;
    }

    public int getTestType() {
        return testType;
    }

    public void setTestType(int testType) {
        this.testType = testType;
    }

    public int getCorrectAnswer() {
        return correctAnswer;
    }

    public void setCorrectAnswer(int correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    public int getIncorrectAnswer() {
        return incorrectAnswer;
    }

    public void setIncorrectAnswer(int incorrectAnswer) {
        this.incorrectAnswer = incorrectAnswer;
    }

    public int getWithoutAnswer() {
        return withoutAnswer;
    }

    public void setWithoutAnswer(int withoutAnswer) {
        this.withoutAnswer = withoutAnswer;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getShamsiDate() {
        return shamsiDate;
    }

    public void setShamsiDate(String shamsiDate) {
        this.shamsiDate = shamsiDate;
    }
}
