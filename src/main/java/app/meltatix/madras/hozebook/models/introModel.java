package app.meltatix.madras.hozebook.models;

import java.io.Serializable;

/**
 * One intro page: three drawables (the text image, the icon and the line under it). Serializable
 * because each page reaches its fragment in the arguments bundle.
 */
public class introModel implements Serializable {
    private int text;
    private int icon;
    private int line;

    /**
     * All three are drawable resource ids; as plain ints they travel inside the arguments bundle
     * unchanged.
     */
    public introModel(int text, int icon, int line) {
        this.text = text;
        this.icon = icon;
        this.line = line;
    }

    public int getText() {
        return text;
    }

    public int getIcon() {
        return icon;
    }

    public int getLine() {
        return line;
    }
}
