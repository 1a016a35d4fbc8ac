/*
 * Plain holder for one Leitner card row plus two fields used only during a review. Getters and
 * setters pass values through unchecked, so level, sync and the answer position accept any int.
 * toString lists id, serverId, question, answer, type, bookId, level, sync and deleted, and leaves
 * out tags, dates, the review count and the two review-only fields.
 */
package app.meltatix.madras.models;

import app.meltatix.madras.models.enums.LeitnerType;

/**
 * A Leitner card (tbl_leitner). For word cards question/answer are the word and its meaning; for
 * the other types both hold the highlight or test id as text. serverId 0 = no server copy yet;
 * sync 0 = never sent, 1 = changed locally, 2 = synced. New cards start in box (level) 1; a level
 * above 5 means learnt. iKnow and testUserAnswerPosition (1..4, 0 = none chosen) belong to a
 * running review and are not stored.
 */
public class Leitner {
    private int id;
    private int serverId;
    private String question;
    private String answer;
    private LeitnerType leitnerType;
    private String tags;
    private String regDate;
    private String updateDate;
    private int bookId;
    /**
     * The initializer puts a card built without setLevel in box 1; setLevel(6) would count it as
     * learnt under the class rule.
     */
    private int level = 1;
    private int reviewCount;
    /**
     * One of 0, 1 or 2 by the class rule, though nothing here restricts the value.
     */
    private int sync;
    private boolean deleted;
    private boolean iKnow;
    /**
     * Starts at 0, meaning no choice, as every int field does, until an answer from 1 to 4 is set.
     */
    private int testUserAnswerPosition;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public LeitnerType getLeitnerType() {
        return leitnerType;
    }

    public void setLeitnerType(LeitnerType leitnerType) {
        this.leitnerType = leitnerType;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getRegDate() {
        return regDate;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getReviewCount() {
        return reviewCount;
    }

    public void setReviewCount(int reviewCount) {
        this.reviewCount = reviewCount;
    }

    /**
     * Despite the "is" prefix it returns the int state, so it is compared with 0, 1 or 2 rather
     * than tested as a boolean.
     */
    public int isSync() {
        return sync;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isiKnow() {
        return iKnow;
    }

    public void setiKnow(boolean iKnow) {
        this.iKnow = iKnow;
    }

    public int getTestUserAnswerPosition() {
        return testUserAnswerPosition;
    }

    public void setTestUserAnswerPosition(int testUserAnswerPosition) {
        this.testUserAnswerPosition = testUserAnswerPosition;
    }

    @Override
    public String toString() {
        // Question and answer are printed in full, so for word cards the word and its meaning both
        // appear in the output.
        return "Leitner{id=" + id + ", serverId=" + serverId + ", question='" + question + "', answer='" + answer
                + "', type=" + leitnerType + ", bookId=" + bookId + ", level=" + level + ", sync=" + sync
                + ", deleted=" + deleted + "}";
    }
}
