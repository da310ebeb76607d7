/*
 * Holds Android resource identifiers as integer constants, grouped into arrays and strings, so the
 * resources can be referred to by name. The strings cover the app name and the texts of the
 * close-app, paid-version promotion and rating dialogs. The arrays cover more-apps keys, names and
 * free and paid package lists, a paid-version flag, and free and paid priorities.
 */
package com.dradario.base_android;

public final class AppResources {

    public final static class ArrayIds {
        public static final int advt_moreapps_keys = 2130903040;

        public static final int advt_moreapps_names = 2130903041;

        public static final int advt_moreapps_packages_free = 2130903042;

        public static final int advt_moreapps_packages_paid = 2130903043;

        public static final int has_paid_version = 2130903044;

        public static final int priority_free = 2130903045;

        public static final int priority_paid = 2130903046;

    }

    public final static class StringIds {
        /**
         * Same value as app_name in the R class of the advt package.
         */
        public static final int app_name = 2131623979;

        public static final int dialog_close_app_msg = 2131624030;

        public static final int dialog_close_app_no = 2131624031;

        public static final int dialog_close_app_yes = 2131624032;

        public static final int dialog_paid_promo_msg = 2131624033;

        public static final int dialog_paid_promo_title = 2131624034;

        public static final int dialog_rate_later = 2131624035;

        public static final int dialog_rate_msg = 2131624036;

        public static final int dialog_rate_now = 2131624037;

        public static final int dialog_rate_title = 2131624038;

    }
}
