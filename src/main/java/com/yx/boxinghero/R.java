package com.yx.boxinghero;

public final class R {
    private R() {}

    public static final class drawable {
        public static int border = 2131165325;
        public static int dm_arrows = 2131165353;
        public static int dm_black = 2131165354;
        public static int dm_featured_game = 2131165355;
        public static int dm_featured_game_48 = 2131165356;
        public static int dm_featureview_layout_admob_arraw = 2131165357;
        public static int dm_featureview_layout_admob_bg = 2131165358;
        public static int dm_fullscreen_frame = 2131165359;
        public static int ic_launcher = 2131165370;
        public static int icon = 2131165371;
        public static int loading = 2131165372;
        public static int push_icon = 2131165388; // 消息推送用的小图标
        private drawable() {}
    }

    public static final class id {
        public static int dm_fullscreen_framelayout = 2131230891;
        public static int dm_fullscreen_image = 2131230892;
        public static int dm_fullscreen_imagelayout = 2131230893;
        public static int dm_fullscreen_mask = 2131230894;
        public static int dm_fullscreen_relativelayout = 2131230895;
        public static int fake = 2131230914;
        public static int fake_loading = 2131230915;
        public static int feature_companyname = 2131230916;
        public static int feature_gamename = 2131230917;
        public static int feature_image = 2131230918;
        public static int featurebar = 2131230919;
        public static int featureview = 2131230920;
        private id() {}
    }

    public static final class layout {
        public static int dm_admob = 2131427363;
        public static int dm_featureview = 2131427364;
        public static int dm_featureview_layout = 2131427365;
        public static int dm_featureview_layout_small = 2131427366;
        public static int dm_fullscreen_small = 2131427367;
        public static int main = 2131427373;
        private layout() {}
    }

    public static final class string {
        public static int app_name = 2131623965;
        public static int filter_title_viewplatform = 2131624012;
        public static int game_id = 2131624013;
        public static int game_view_content_description = 2131624014;
        public static int gcm_defaultSenderId = 2131624015;
        public static int google_api_key = 2131624016;
        public static int google_app_id = 2131624017;
        public static int google_crash_reporting_api_key = 2131624018;
        public static int google_storage_bucket = 2131624019;
        public static int project_id = 2131624034;
        private string() {}
    }

    public static final class xml {
        public static int network_security_config = 2131820546;
        private xml() {}
    }
}
