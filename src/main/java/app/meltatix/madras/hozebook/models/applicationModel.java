package app.meltatix.madras.hozebook.models;

import android.graphics.drawable.Drawable;

/**
 * An installed app shown in the share list: its label, launcher icon and package name.
 */
public class applicationModel {
    private String lable;
    private Drawable icon;
    private String packageName;

    /**
     * Set only here and with no setters, so an entry never changes after it is built.
     */
    public applicationModel(String lable, Drawable icon, String packageName) {
        this.lable = lable;
        this.icon = icon;
        this.packageName = packageName;
    }

    public String getLable() {
        return lable;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getPackageName() {
        return packageName;
    }
}
