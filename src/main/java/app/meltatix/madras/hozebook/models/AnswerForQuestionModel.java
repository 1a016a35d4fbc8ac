/*
 * Holds one answer as plain mutable fields with a getter and setter each, filled one by one by
 * whoever builds it. Only answerText and answerImage start with a value; every other field is null
 * until it is set.
 */
package app.meltatix.madras.hozebook.models;

/**
 * One answer to a FAQ question (a getQuestion row whose qid names its question). The answer text
 * defaults to "" because the adapter compares it without a null check; a null image means none.
 */
public class AnswerForQuestionModel {
    private String id;
    private String qid;
    private String answerText = "";
    private String image;
    /**
     * sound, like image, has no default, so a reader must check it for null.
     */
    private String sound;
    /**
     * These three fields are kept as text exactly as set; the class converts none of them to a
     * number, date or boolean.
     */
    private String user_id;
    private String regdate;
    private String published;
    /**
     * This is an int, unlike the String image field, and it starts at 0. The class never derives
     * it from image, so the two are set separately.
     */
    private int answerImage = 0;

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

    public String getAnswerText() {
        return answerText;
    }

    public void setAnswerText(String answerText) {
        this.answerText = answerText;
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

    public int getAnswerImage() {
        return answerImage;
    }

    public void setAnswerImage(int answerImage) {
        this.answerImage = answerImage;
    }
}
