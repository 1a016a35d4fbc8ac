/*
 * Swipe-dismiss behavior for snackbar layouts whose canSwipeDismissView always returns false, so
 * attached snackbars cannot be swiped away.
 */
package app.meltatix.madras.hozebook.tools;

import android.view.View;

import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.android.material.snackbar.Snackbar;

public class DisableSwipeBehavior extends SwipeDismissBehavior<Snackbar.SnackbarLayout>{

    @Override
    public boolean canSwipeDismissView(View child) {
        return false;
    }
}
