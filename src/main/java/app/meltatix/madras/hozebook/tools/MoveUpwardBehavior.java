/*
 * CoordinatorLayout behavior that moves its child up to stay clear of any snackbar in the same
 * layout, recomputing the offset each time the snackbar moves.
 */
package app.meltatix.madras.hozebook.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.snackbar.Snackbar;

public class MoveUpwardBehavior extends CoordinatorLayout.Behavior<View> {

    public MoveUpwardBehavior() {
    }

    public MoveUpwardBehavior(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(final CoordinatorLayout parent, final View child, final View dependency) {
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(final CoordinatorLayout parent, final View child, final View dependency) {
        // The snackbar's translation minus its height gives its visible height as a negative
        // offset, e.g. a 120 px snackbar at translation 0 gives -120; taking the min with 0 keeps
        // the child from moving down.
        final float translationY = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
        ViewCompat.setTranslationY(child, translationY);
        Tools.log("CHANGE POS" , "FLOAT : " + translationY);
        return true;
    }
}
