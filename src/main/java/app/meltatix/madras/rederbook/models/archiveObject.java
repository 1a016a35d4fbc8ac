/*
 * Mutable holder for four counts (words, sounds, notes and highlights) plus an archiveListener.
 * Setters store values as given without checks. The counts start at 0 and the listener stays null
 * until setListener is called.
 */
package app.meltatix.madras.rederbook.models;

import app.meltatix.madras.hozebook.interfaces.archiveListener;

public class archiveObject {
    private int wordNum;
    private int soundNum;
    private int noteNum;
    private int highlightNum;
    /**
     * Only stored and returned here; no method in this class calls it.
     */
    private archiveListener listener;

    public int getSoundNum() {
        return soundNum;
    }

    public void setSoundNum(int num) {
        soundNum = num;
    }

    public int getNoteNum() {
        return noteNum;
    }

    public void setNoteNum(int num) {
        noteNum = num;
    }

    public int getHighlightNum() {
        return highlightNum;
    }

    public void setHighlightNum(int num) {
        highlightNum = num;
    }

    public archiveListener getListener() {
        return listener;
    }

    public void setListener(archiveListener listener) {
        this.listener = listener;
    }

    public int getWordNum() {
        return wordNum;
    }

    public void setWordNum(int wordNum) {
        this.wordNum = wordNum;
    }
}
