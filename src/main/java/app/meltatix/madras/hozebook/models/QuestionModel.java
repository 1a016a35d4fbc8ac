/*
 * Holds one question and its answers as plain mutable fields with a getter and setter each. The
 * ids, dates and flags are all kept as text and never parsed here. Only answerList and shown are
 * not strings, and they start at null and false.
 */
package app.meltatix.madras.hozebook.models;

import java.util.List;

/**
 * One FAQ question of getQuestion (content is the question text) with its answers; image is null
 * when the question has none, shown tells whether its answers are open in the list.
 */
public class QuestionModel {
    private String id;
    private String qid;
    private String question;
    private String image;
    /**
     * sound, like image, has no default and may be null when read.
     */
    private String sound;
    private String user_id;
    private String regdate;
    private String published;
    /**
     * answerList is null until setAnswerList runs. The getter returns the stored list itself, so
     * adding to or removing from it changes this question's answers directly.
     */
    private List<AnswerForQuestionModel> answerList;
    /**
     * shown starts false, so a newly built question has its answers closed until setShown(true) is
     * called.
     */
    private boolean shown;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getQid() {
        return qid;
    }

    public void setQid(String qid) {
        this.qid = qid;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getRegdate() {
        return regdate;
    }

    public void setRegdate(String regdate) {
        this.regdate = regdate;
    }

    public String getPublished() {
        return published;
    }

    public void setPublished(String published) {
        this.published = published;
    }

    public List<AnswerForQuestionModel> getAnswerList() {
        return answerList;
    }

    public void setAnswerList(List<AnswerForQuestionModel> answerList) {
        this.answerList = answerList;
    }

    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }
}
