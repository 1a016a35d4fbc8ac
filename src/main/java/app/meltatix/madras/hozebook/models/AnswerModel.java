/*
 * Holds one answer's text and an int image value; the text starts as an empty string, so it reads
 * non-null before any set.
 */
package app.meltatix.madras.hozebook.models;

public class AnswerModel {
    private String answerText = "";
    private int answerImage = 0;

    public String getAnswerText() {
        return answerText;
    }

    public void setAnswerText(String answerText) {
        this.answerText = answerText;
    }

    public int getAnswerImage() {
        return answerImage;
    }

    public void setAnswerImage(int answerImage) {
        this.answerImage = answerImage;
    }
}
