/*
 * Pairs a paragraph ID with a position as two ints, both 0 until their setters are called.
 */
package app.meltatix.madras.hozebook.models;

public class paragraphIDObject {
    private int paragraphID;
    private int position;

    public int getParagraphID() {
        return paragraphID;
    }

    public void setParagraphID(int paragraphID) {
        this.paragraphID = paragraphID;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
