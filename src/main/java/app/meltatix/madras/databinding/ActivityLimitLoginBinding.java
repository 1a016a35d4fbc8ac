/*
 * Declares the typed handle to the limit-login layout: each view with an id is held in a final
 * field, and three nullable String variables hold the device names. The subclass finds the views,
 * passes them to the protected constructor and implements the setters. The getters here only read
 * back the stored variables, so they return what was last set, not what the views show.
 */
package app.meltatix.madras.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of activity_limit_login, as data binding generates it: one field per view with an id,
 * and the layout's String variables phoneName1..3 (the model names of the three device rows).
 */
public abstract class ActivityLimitLoginBinding extends ViewDataBinding {
    @NonNull
    public final View divider1;
    @NonNull
    public final View divider2;
    @NonNull
    public final LinearLayout loadingParent;
    @NonNull
    public final ScrollView mainScrollView;
    @NonNull
    public final TextView noDeviceText;
    @NonNull
    public final TextView phoneDelete1;
    @NonNull
    public final TextView phoneDelete2;
    @NonNull
    public final TextView phoneDelete3;
    @NonNull
    public final TextView phoneName1;
    @NonNull
    public final TextView phoneName2;
    @NonNull
    public final TextView phoneName3;
    @NonNull
    public final LinearLayout phoneParent1;
    @NonNull
    public final LinearLayout phoneParent2;
    @NonNull
    public final LinearLayout phoneParent3;
    @NonNull
    public final ProgressBar phoneProgress1;
    @NonNull
    public final ProgressBar phoneProgress2;
    @NonNull
    public final ProgressBar phoneProgress3;

    /**
     * Last values given to setPhoneName1..3 or setVariable; null until set, and the subclass
     * copies them into the name views on its next rebind.
     */
    @Nullable
    protected String mPhoneName1;
    @Nullable
    protected String mPhoneName2;
    @Nullable
    protected String mPhoneName3;

    /**
     * Called by the generated subclass with the views it found by id; _localFieldCount is how many
     * observables the layout watches, which that subclass passes as 0.
     */
    protected ActivityLimitLoginBinding(Object _bindingComponent, View _root, int _localFieldCount,
                                        View divider1, View divider2, LinearLayout loadingParent,
                                        ScrollView mainScrollView, TextView noDeviceText,
                                        TextView phoneDelete1, TextView phoneDelete2, TextView phoneDelete3,
                                        TextView phoneName1, TextView phoneName2, TextView phoneName3,
                                        LinearLayout phoneParent1, LinearLayout phoneParent2, LinearLayout phoneParent3,
                                        ProgressBar phoneProgress1, ProgressBar phoneProgress2, ProgressBar phoneProgress3) {
        // The base ViewDataBinding keeps the root and binding component; Java requires this call
        // before any field is assigned.
        super(_bindingComponent, _root, _localFieldCount);
        this.divider1 = divider1;
        this.divider2 = divider2;
        this.loadingParent = loadingParent;
        this.mainScrollView = mainScrollView;
        this.noDeviceText = noDeviceText;
        this.phoneDelete1 = phoneDelete1;
        this.phoneDelete2 = phoneDelete2;
        this.phoneDelete3 = phoneDelete3;
        this.phoneName1 = phoneName1;
        this.phoneName2 = phoneName2;
        this.phoneName3 = phoneName3;
        this.phoneParent1 = phoneParent1;
        this.phoneParent2 = phoneParent2;
        this.phoneParent3 = phoneParent3;
        this.phoneProgress1 = phoneProgress1;
        this.phoneProgress2 = phoneProgress2;
        this.phoneProgress3 = phoneProgress3;
    }

    /**
     * Implementations store the value and schedule a rebind rather than set the text at once.
     */
    public abstract void setPhoneName1(@Nullable String phoneName1);

    public abstract void setPhoneName2(@Nullable String phoneName2);

    public abstract void setPhoneName3(@Nullable String phoneName3);

    /**
     * Returns the stored variable, not phoneName1's current text, which can be written directly.
     */
    @Nullable
    public String getPhoneName1() {
        return mPhoneName1;
    }

    @Nullable
    public String getPhoneName2() {
        return mPhoneName2;
    }

    @Nullable
    public String getPhoneName3() {
        return mPhoneName3;
    }
}
