/*
 * Exposes the library's generated layout, view and string resource ids as constants grouped by
 * kind, so other code can refer to them through one class.
 */
package com.galbevik.videolib;

public final class VideoLibResources {
    /**
     * Layout ids, each equal to the R.layout field of the same name.
     */
    public static final class LayoutIds {
        public static final int rate_dialog_activity_high_score = R
                .layout.rate_dialog_activity_high_score;
    }

    /**
     * View ids, each equal to the R.id field of the same name.
     */
    public static final class ViewIds {
        public static final int btn_cancel = R.id.btn_cancel;
        public static final int btn_later = R.id.btn_later;
        public static final int btn_rate = R.id.btn_rate;
        public static final int header = R.id.header;
        public static final int rating_5_stars = R.id.rating_5_stars;
        public static final int tv_app_name = R.id.tv_app_name;
        public static final int tv_vote = R.id.tv_vote;

    }

    /**
     * String ids, each equal to the R.string field of the same name; the trailing 3 belongs to the
     * resource names.
     */
    public static final class StringIds {
        public static final int common_give_5_start_prompt3 = R.string.common_give_5_start_prompt3;
        public static final int dialog_rate_dislike3 = R.string.dialog_rate_dislike3;
        public static final int dialog_rate_fivestar3 = R.string.dialog_rate_fivestar3;
        public static final int dialog_rate_nothanks3 = R.string.dialog_rate_nothanks3;
        public static final int dialog_rate_title3 = R.string.dialog_rate_title3;
        public static final int no_email_client_toast3 = R.string.no_email_client_toast3;
        public static final int rate_dislike3 = R.string.rate_dislike3;
        public static final int title_fb_mail3 = R.string.title_fb_mail3;

    }
}
