package com.google.firebase.firebase_common;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int common_google_play_services_unknown_issue = 2131492938;
        public static final int status_bar_notification_info_overflow = 2131492960;
    }

    public static final class id {

        private id() {
        }

        public static final int action0 = 2131165190;
        public static final int action_container = 2131165198;
        public static final int action_divider = 2131165200;
        public static final int action_image = 2131165201;
        public static final int action_text = 2131165207;
        public static final int actions = 2131165208;
        public static final int async = 2131165216;
        public static final int blocking = 2131165221;
        public static final int cancel_action = 2131165231;
        public static final int chronometer = 2131165237;
        public static final int end_padder = 2131165263;
        public static final int forever = 2131165269;
        public static final int icon = 2131165273;
        public static final int icon_group = 2131165274;
        public static final int info = 2131165279;
        public static final int italic = 2131165281;
        public static final int line1 = 2131165286;
        public static final int line3 = 2131165287;
        public static final int media_actions = 2131165291;
        public static final int normal = 2131165299;
        public static final int notification_background = 2131165300;
        public static final int notification_main_column = 2131165301;
        public static final int notification_main_column_container = 2131165302;
        public static final int right_icon = 2131165312;
        public static final int right_side = 2131165313;
        public static final int status_bar_latest_event_content = 2131165341;
        public static final int text = 2131165348;
        public static final int text2 = 2131165349;
        public static final int time = 2131165352;
        public static final int title = 2131165353;
    }

    public static final class layout {

        private layout() {
        }

        public static final int notification_action = 2131296300;
        public static final int notification_action_tombstone = 2131296301;
        public static final int notification_media_action = 2131296302;
        public static final int notification_media_cancel_action = 2131296303;
        public static final int notification_template_big_media = 2131296304;
        public static final int notification_template_big_media_custom = 2131296305;
        public static final int notification_template_big_media_narrow = 2131296306;
        public static final int notification_template_big_media_narrow_custom = 2131296307;
        public static final int notification_template_custom_big = 2131296308;
        public static final int notification_template_icon_group = 2131296309;
        public static final int notification_template_lines_media = 2131296310;
        public static final int notification_template_media = 2131296311;
        public static final int notification_template_media_custom = 2131296312;
        public static final int notification_template_part_chronometer = 2131296313;
        public static final int notification_template_part_time = 2131296314;
    }

    public static final class integer {

        private integer() {
        }

        public static final int cancel_button_image_alpha = 2131230722;
        public static final int google_play_services_version = 2131230724;
        public static final int status_bar_notification_info_maxnum = 2131230725;
    }

    public static final class drawable {

        private drawable() {
        }

        public static final int notification_action_background = 2131099794;
        public static final int notification_bg = 2131099795;
        public static final int notification_bg_low = 2131099796;
        public static final int notification_bg_low_normal = 2131099797;
        public static final int notification_bg_low_pressed = 2131099798;
        public static final int notification_bg_normal = 2131099799;
        public static final int notification_bg_normal_pressed = 2131099800;
        public static final int notification_icon_background = 2131099801;
        public static final int notification_template_icon_bg = 2131099802;
        public static final int notification_template_icon_low_bg = 2131099803;
        public static final int notification_tile_bg = 2131099804;
        public static final int notify_panel_notification_icon_bg = 2131099805;
    }

    public static final class dimen {

        private dimen() {
        }

        public static final int compat_button_inset_horizontal_material = 2131034208;
        public static final int compat_button_inset_vertical_material = 2131034209;
        public static final int compat_button_padding_horizontal_material = 2131034210;
        public static final int compat_button_padding_vertical_material = 2131034211;
        public static final int compat_control_corner_material = 2131034212;
        public static final int notification_action_icon_size = 2131034224;
        public static final int notification_action_text_size = 2131034225;
        public static final int notification_big_circle_margin = 2131034226;
        public static final int notification_content_margin_start = 2131034227;
        public static final int notification_large_icon_height = 2131034228;
        public static final int notification_large_icon_width = 2131034229;
        public static final int notification_main_column_padding_top = 2131034230;
        public static final int notification_media_narrow_margin = 2131034231;
        public static final int notification_right_icon_size = 2131034232;
        public static final int notification_right_side_padding_top = 2131034233;
        public static final int notification_small_icon_background_padding = 2131034234;
        public static final int notification_small_icon_size_as_large = 2131034235;
        public static final int notification_subtext_size = 2131034236;
        public static final int notification_top_pad = 2131034237;
        public static final int notification_top_pad_large_text = 2131034238;
    }

    public static final class color {

        private color() {
        }

        public static final int notification_action_color_filter = 2130968676;
        public static final int notification_icon_bg_color = 2130968677;
        public static final int notification_material_background_media_default_color = 2130968678;
        public static final int primary_text_default_material_dark = 2130968683;
        public static final int ripple_material_light = 2130968688;
        public static final int secondary_text_default_material_dark = 2130968689;
        public static final int secondary_text_default_material_light = 2130968690;
    }

    public static final class bool {

        private bool() {
        }

        public static final int abc_action_bar_embed_tabs = 2130903040;
    }

    public static final class attr {

        private attr() {
        }

        public static final int font = 2130837646;
        public static final int fontProviderAuthority = 2130837648;
        public static final int fontProviderCerts = 2130837649;
        public static final int fontProviderFetchStrategy = 2130837650;
        public static final int fontProviderFetchTimeout = 2130837651;
        public static final int fontProviderPackage = 2130837652;
        public static final int fontProviderQuery = 2130837653;
        public static final int fontStyle = 2130837654;
        public static final int fontWeight = 2130837656;
    }

    public static final class style {

        private style() {
        }

        public static final int TextAppearance_Compat_Notification = 2131558658;
        public static final int TextAppearance_Compat_Notification_Info = 2131558659;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131558660;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131558661;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131558662;
        public static final int TextAppearance_Compat_Notification_Media = 2131558663;
        public static final int TextAppearance_Compat_Notification_Time = 2131558664;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131558665;
        public static final int TextAppearance_Compat_Notification_Title = 2131558666;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131558667;
        public static final int Widget_Compat_NotificationActionContainer = 2131558771;
        public static final int Widget_Compat_NotificationActionText = 2131558772;
    }

    public static final class styleable {

        private styleable() {
        }

        public static final int[] FontFamily = {2130837648, 2130837649, 2130837650, 2130837651, 2130837652, 2130837653};

        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;

        public static final int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130837646, 2130837654, 2130837655, 2130837656, 2130837799};

        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontVariationSettings = 4;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_android_ttcIndex = 3;
        public static final int FontFamilyFont_font = 5;
        public static final int FontFamilyFont_fontStyle = 6;
        public static final int FontFamilyFont_fontVariationSettings = 7;
        public static final int FontFamilyFont_fontWeight = 8;
        public static final int FontFamilyFont_ttcIndex = 9;
    }
}
