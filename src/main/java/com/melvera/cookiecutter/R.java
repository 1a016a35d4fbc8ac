package com.melvera.cookiecutter;

public final class R {
    private R() {}

    public static final class id {
        public static final int ivCrop = 2131296925;
        public static final int tvCancel = 2131297683;
        public static final int tvSave = 2131297684;
        public static final int tvTitle = 2131297685;

        private id() {}
    }

    public static final class layout {
        public static final int activity_ciacho = 2131492895;

        private layout() {}
    }

    public static final class string {
        public static final int app_name = 2131820596;
        public static final int move_scale_your_photo = 2131820908;

        private string() {}
    }
}
