// Stand-in for material-intro's SimpleSlide (com.heinrichreimersoftware:material-intro), which is
// not served here: one intro page, its texts, image, colours and the layout that shows them, which
// holds the library's ids mi_title, mi_description and mi_image.
package com.heinrichreimersoftware.materialintro.slide;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.meltatix.madras.R;

public class SimpleSlide {
    final int title, description, image, background, backgroundDark, layout;

    private SimpleSlide(Builder b) {
        title = b.title;
        description = b.description;
        image = b.image;
        background = b.background;
        backgroundDark = b.backgroundDark;
        layout = b.layout;
    }

    public int getBackground() {
        return background;
    }

    public int getBackgroundDark() {
        return backgroundDark;
    }

    /** Inflates the slide's layout and fills in the title, description and image it has room for. */
    public View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(layout, container, false);
        TextView titleView = view.findViewById(R.id.mi_title);
        TextView descriptionView = view.findViewById(R.id.mi_description);
        ImageView imageView = view.findViewById(R.id.mi_image);
        // A title or description left unset reaches setText as resource 0, which Android rejects
        // with an exception, while the library hides that text view instead.
        if (titleView != null) titleView.setText(title);
        if (descriptionView != null) descriptionView.setText(description);
        if (imageView != null) imageView.setImageResource(image);
        return view;
    }

    public static class Builder {
        private int title, description, image, background, backgroundDark, layout;

        public Builder title(int titleRes) {
            title = titleRes;
            return this;
        }

        public Builder description(int descriptionRes) {
            description = descriptionRes;
            return this;
        }

        public Builder image(int imageRes) {
            image = imageRes;
            return this;
        }

        public Builder background(int backgroundRes) {
            background = backgroundRes;
            return this;
        }

        public Builder backgroundDark(int backgroundDarkRes) {
            backgroundDark = backgroundDarkRes;
            return this;
        }

        /**
         * With no layout set, createView inflates resource 0 and fails, while the library falls
         * back to its own slide layout.
         */
        public Builder layout(int layoutRes) {
            layout = layoutRes;
            return this;
        }

        public SimpleSlide build() {
            if (background == 0) throw new IllegalArgumentException("You must set a background.");
            return new SimpleSlide(this);
        }
    }
}
