/*
 * Holds a name and an int paye, each read and written through plain accessors without checks.
 */
package app.meltatix.madras.rederbook.models;

public class levelBookObject {
    private String name;
    private int paye;

    public int getPaye() {
        return paye;
    }

    public void setPaye(int paye) {
        this.paye = paye;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
