package com.doodlemobile.helper.admob24;

public final class R {
    private R() {
    }

    public static final class layout {
        private layout() {
        }

        public static int doodleads_admob = 2131427368;
    }

    public static final class id {
        private id() {
        }

        public static int adContainerTop = 2131230788;
        public static int adContainerBottom = 2131230787;
    }
}
