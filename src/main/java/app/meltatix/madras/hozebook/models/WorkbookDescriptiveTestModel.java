/*
 * Holds one test result read by Gson, where @SerializedName ties each field to a JSON key that is
 * often named differently, for example azmoon_result to yourScore, azmoon_mahdoode to range and
 * azmoon_final to azmoonFinal. Every field is private and reached only through its getter and
 * setter.
 */
package app.meltatix.madras.hozebook.models;

import com.google.gson.annotations.SerializedName;

public class WorkbookDescriptiveTestModel {
    /**
     * score, yourScore and time start at 0 and keep that value when their keys are absent from the
     * JSON.
     */
    @SerializedName("score")
    private float score = 0;
    @SerializedName("azmoon_result")
    private float yourScore = 0;
    @SerializedName("azmoon_mahdoode")
    private String range;
    /**
     * date and shamsiDate come from separate keys and are both kept as unparsed strings.
     */
    @SerializedName("azmoon_date")
    private String date;
    /**
     * bookID and testType have no initializer, so they default to 0 when the keys are missing.
     */
    @SerializedName("bookid")
    private int bookID;
    @SerializedName("azmoon_time")
    private int time = 0;
    @SerializedName("azmoon_type")
    private int testType;
    @SerializedName("shamsidate")
    private String shamsiDate;
    /**
     * Also has no initializer, so it reads 0 when azmoon_final is absent.
     */
    @SerializedName("azmoon_final")
    private float azmoonFinal;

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

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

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

    public String getShamsiDate() {
        return shamsiDate;
    }

    public void setShamsiDate(String shamsiDate) {
        this.shamsiDate = shamsiDate;
    }

    public float getAzmoonFinal() {
        return azmoonFinal;
    }

    public void setAzmoonFinal(float azmoonFinal) {
        this.azmoonFinal = azmoonFinal;
    }
}
