/*
 * Holds one level as plain mutable fields with a getter and setter each. id starts at 0, selected
 * at false and the texts at null.
 */
package app.meltatix.madras.hozebook.models;

/**
 * One level of getAllPayeh; sath and paye are "1"/"0" flags telling which kind of level it is.
 */
public class LevelModel {
    private int id;
    private String name;
    /**
     * sath and paye stay as text, so a check must compare them with "1" or "0" rather than read a
     * boolean.
     */
    private String sath;
    private String paye;
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSath() {
        return sath;
    }

    public void setSath(String sath) {
        this.sath = sath;
    }

    public String getPaye() {
        return paye;
    }

    public void setPaye(String paye) {
        this.paye = paye;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
