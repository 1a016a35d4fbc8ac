/*
 * Fills in the generated binding for the limit-login layout: the constructor looks up every view
 * by id and hands it to the base class, and each phoneName setter stores its value, sets a dirty
 * bit and asks for a rebind. When executeBindings runs it takes and clears the bits under the lock
 * and writes only the marked names into their TextViews.
 */
package app.meltatix.madras.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import app.meltatix.madras.BR;
import app.meltatix.madras.R;

/**
 * What data binding generates for activity_limit_login. The layout binds no expressions to views
 * or observables, so only the phoneName variables are bound: each one set goes into its row's
 * name on the next rebind. A variable never set leaves its row's text alone, so the names the
 * activity writes directly stay.
 */
public class ActivityLimitLoginBindingImpl extends ActivityLimitLoginBinding {

    /**
     * One dirty bit per variable, plus INVALIDATE_ALL for invalidateAll().
     */
    private static final long DIRTY_PHONE_NAME_1 = 0x1L;
    private static final long DIRTY_PHONE_NAME_2 = 0x2L;
    private static final long DIRTY_PHONE_NAME_3 = 0x4L;
    private static final long INVALIDATE_ALL = 0x8L;

    /**
     * Starts with every bit set, but the constructor's invalidateAll replaces this with
     * INVALIDATE_ALL alone, so the first pass writes no name.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ActivityLimitLoginBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0,
                root.findViewById(R.id.divider1), root.findViewById(R.id.divider2),
                root.findViewById(R.id.loadingParent), root.findViewById(R.id.mainScrollView),
                root.findViewById(R.id.noDeviceText),
                root.findViewById(R.id.phoneDelete1), root.findViewById(R.id.phoneDelete2), root.findViewById(R.id.phoneDelete3),
                root.findViewById(R.id.phoneName1), root.findViewById(R.id.phoneName2), root.findViewById(R.id.phoneName3),
                root.findViewById(R.id.phoneParent1), root.findViewById(R.id.phoneParent2), root.findViewById(R.id.phoneParent3),
                root.findViewById(R.id.phoneProgress1), root.findViewById(R.id.phoneProgress2), root.findViewById(R.id.phoneProgress3));
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The lock keeps a setter and a binding pass from interleaving on mDirtyFlags; plain
        // assignment drops any name bits still pending.
        synchronized (this) {
            mDirtyFlags = INVALIDATE_ALL;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Dispatch by BR id; a value that is not a String throws ClassCastException, and any other
        // id returns false to say this layout has no such variable.
        if (BR.phoneName1 == variableId) {
            setPhoneName1((String) variable);
        } else if (BR.phoneName2 == variableId) {
            setPhoneName2((String) variable);
        } else if (BR.phoneName3 == variableId) {
            setPhoneName3((String) variable);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public void setPhoneName1(@Nullable String phoneName1) {
        this.mPhoneName1 = phoneName1;
        markDirty(DIRTY_PHONE_NAME_1);
    }

    @Override
    public void setPhoneName2(@Nullable String phoneName2) {
        this.mPhoneName2 = phoneName2;
        markDirty(DIRTY_PHONE_NAME_2);
    }

    @Override
    public void setPhoneName3(@Nullable String phoneName3) {
        this.mPhoneName3 = phoneName3;
        markDirty(DIRTY_PHONE_NAME_3);
    }

    private void markDirty(long flag) {
        synchronized (this) {
            // OR keeps bits from earlier setters until the next pass; e.g. setPhoneName1 then
            // setPhoneName3 gives 0x1 | 0x4 = 0x5 and both rows update together.
            mDirtyFlags |= flag;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields in this layout.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Copy and clear under the lock, so a setter running during this pass sets a fresh bit and
        // gets its own rebind instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Only marked rows are touched; with 0x8 alone none is, so text set on these views outside
        // the binding stays. A null name gives the TextView empty text.
        if ((dirtyFlags & DIRTY_PHONE_NAME_1) != 0) {
            phoneName1.setText(mPhoneName1);
        }
        if ((dirtyFlags & DIRTY_PHONE_NAME_2) != 0) {
            phoneName2.setText(mPhoneName2);
        }
        if ((dirtyFlags & DIRTY_PHONE_NAME_3) != 0) {
            phoneName3.setText(mPhoneName3);
        }
    }
}
