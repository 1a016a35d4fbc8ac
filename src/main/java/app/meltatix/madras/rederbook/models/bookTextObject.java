/*
 * Holds one page's text together with several index lists, paragraph id objects and the Paragraf
 * entries on that page. Every setter stores the reference it is given, so callers and this object
 * share the same lists. Each field stays null until its setter runs.
 */
package app.meltatix.madras.rederbook.models;

import app.meltatix.madras.buybook.Paragraf;
import app.meltatix.madras.hozebook.models.paragraphIDObject;

import java.util.List;

public class bookTextObject {
    private String text;
    /**
     * The Integer lists are kept exactly as supplied, with no checks here for order, range or
     * matching sizes.
     */
    private List<Integer> indexList;
    private List<paragraphIDObject> paragraphID;
    private List<Integer> desIndexList;
    private List<Integer> imgIndexList;
    private List<Integer> videoIndexList;
    /**
     * Filled through setParagrafInPage, which stores the given list as is.
     */
    private List<Paragraf> paragrafInPage;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List<Integer> getIndexList() {
        return indexList;
    }

    public void setIndexList(List<Integer> indexList) {
        this.indexList = indexList;
    }

    public List<Paragraf> getParagrafInPage() {
        return paragrafInPage;
    }

    public void setParagrafInPage(List<Paragraf> list) {
        paragrafInPage = list;
    }

    public List<Integer> getDesIndexList() {
        return desIndexList;
    }

    public void setDesIndexList(List<Integer> desIndexList) {
        this.desIndexList = desIndexList;
    }

    public List<paragraphIDObject> getParagraphID() {
        return paragraphID;
    }

    public void setParagraphID(List<paragraphIDObject> paragraphID) {
        this.paragraphID = paragraphID;
    }

    public List<Integer> getImgIndexList() {
        return imgIndexList;
    }

    public void setImgIndexList(List<Integer> imgIndexList) {
        this.imgIndexList = imgIndexList;
    }

    public List<Integer> getVideoIndexList() {
        return videoIndexList;
    }

    public void setVideoIndexList(List<Integer> videoIndexList) {
        this.videoIndexList = videoIndexList;
    }
}
