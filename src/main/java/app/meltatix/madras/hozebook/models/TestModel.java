/*
 * Holds one question with its four option texts as separate fields rather than a list, each with a
 * getter and setter. Code that maps a position to its text must pick option1 to option4 itself.
 * The ids, page and term read 0 and the texts read null until set.
 */
package app.meltatix.madras.hozebook.models;

import java.io.Serializable;

/**
 * One multiple-choice question of tbl_tests; correctPosition is the right option 1..4.
 * selectedPosition is the user's choice in a running test, -1 while unanswered, and is not stored.
 * Serializable because the answered list is handed to the workbook screen in an intent.
 */
public class TestModel implements Serializable {
    private int id;
    private int bookID;
    private String questionText;
    /**
     * The options are four independent Strings with no default; any option that is not set reads
     * null.
     */
    private String option1;
    private String option2;
    private String option3;
    private String option4;
    /**
     * The class does not check that the value falls within 1..4 or that the matching option is
     * set; whatever is passed is stored.
     */
    private int correctPosition;
    /**
     * page and term are plain ints with no range check; both read 0 when never set.
     */
    private int page;
    private int term;
    /**
     * Because unanswered is -1 rather than 0, a new object already reads as unanswered before any
     * setter runs. Code that counts answers must test for -1; a test for 0 would count every fresh
     * question as answered.
     */
    private int selectedPosition = -1;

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

    public String getOption1() {
        return option1;
    }

    public void setOption1(String option1) {
        this.option1 = option1;
    }

    public String getOption2() {
        return option2;
    }

    public void setOption2(String option2) {
        this.option2 = option2;
    }

    public String getOption3() {
        return option3;
    }

    public void setOption3(String option3) {
        this.option3 = option3;
    }

    public String getOption4() {
        return option4;
    }

    public void setOption4(String option4) {
        this.option4 = option4;
    }

    public int getCorrectPosition() {
        return correctPosition;
    }

    public void setCorrectPosition(int correctPosition) {
        this.correctPosition = correctPosition;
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

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
