package androidx.core;

public final class R
{

    private R()
    {
    }

    public static final class attr
    {

        public static final int alpha = 0x7f020000;
        public static final int font = 0x7f020002;
        public static final int fontProviderAuthority = 0x7f020003;
        public static final int fontProviderCerts = 0x7f020004;
        public static final int fontProviderFetchStrategy = 0x7f020005;
        public static final int fontProviderFetchTimeout = 0x7f020006;
        public static final int fontProviderPackage = 0x7f020007;
        public static final int fontProviderQuery = 0x7f020008;
        public static final int fontStyle = 0x7f020009;
        public static final int fontVariationSettings = 0x7f02000a;
        public static final int fontWeight = 0x7f02000b;
        public static final int ttcIndex = 0x7f020014;

        private attr()
        {
        }
    }

    public static final class color
    {

        public static final int notification_action_color_filter = 0x7f030006;
        public static final int notification_icon_bg_color = 0x7f030007;
        public static final int ripple_material_light = 0x7f03000a;
        public static final int secondary_text_default_material_light = 0x7f03000d;

        private color()
        {
        }
    }

    public static final class dimen
    {

        public static final int compat_button_inset_horizontal_material = 0x7f040000;
        public static final int compat_button_inset_vertical_material = 0x7f040001;
        public static final int compat_button_padding_horizontal_material = 0x7f040002;
        public static final int compat_button_padding_vertical_material = 0x7f040003;
        public static final int compat_control_corner_material = 0x7f040004;
        public static final int compat_notification_large_icon_max_height = 0x7f040005;
        public static final int compat_notification_large_icon_max_width = 0x7f040006;
        public static final int notification_action_icon_size = 0x7f040007;
        public static final int notification_action_text_size = 0x7f040008;
        public static final int notification_big_circle_margin = 0x7f040009;
        public static final int notification_content_margin_start = 0x7f04000a;
        public static final int notification_large_icon_height = 0x7f04000b;
        public static final int notification_large_icon_width = 0x7f04000c;
        public static final int notification_main_column_padding_top = 0x7f04000d;
        public static final int notification_media_narrow_margin = 0x7f04000e;
        public static final int notification_right_icon_size = 0x7f04000f;
        public static final int notification_right_side_padding_top = 0x7f040010;
        public static final int notification_small_icon_background_padding = 0x7f040011;
        public static final int notification_small_icon_size_as_large = 0x7f040012;
        public static final int notification_subtext_size = 0x7f040013;
        public static final int notification_top_pad = 0x7f040014;
        public static final int notification_top_pad_large_text = 0x7f040015;

        private dimen()
        {
        }
    }

    public static final class drawable
    {

        public static final int notification_action_background = 0x7f05005d;
        public static final int notification_bg = 0x7f05005e;
        public static final int notification_bg_low = 0x7f05005f;
        public static final int notification_bg_low_normal = 0x7f050060;
        public static final int notification_bg_low_pressed = 0x7f050061;
        public static final int notification_bg_normal = 0x7f050062;
        public static final int notification_bg_normal_pressed = 0x7f050063;
        public static final int notification_icon_background = 0x7f050064;
        public static final int notification_template_icon_bg = 0x7f050065;
        public static final int notification_template_icon_low_bg = 0x7f050066;
        public static final int notification_tile_bg = 0x7f050067;
        public static final int notify_panel_notification_icon_bg = 0x7f050068;

        private drawable()
        {
        }
    }

    public static final class id
    {

        public static final int action_container = 0x7f06000c;
        public static final int action_divider = 0x7f06000d;
        public static final int action_image = 0x7f06000e;
        public static final int action_text = 0x7f06000f;
        public static final int actions = 0x7f060010;
        public static final int async = 0x7f060015;
        public static final int blocking = 0x7f060018;
        public static final int chronometer = 0x7f060035;
        public static final int forever = 0x7f06004e;
        public static final int icon = 0x7f060056;
        public static final int icon_group = 0x7f060057;
        public static final int info = 0x7f060065;
        public static final int italic = 0x7f060068;
        public static final int line1 = 0x7f06006f;
        public static final int line3 = 0x7f060070;
        public static final int normal = 0x7f060088;
        public static final int notification_background = 0x7f060089;
        public static final int notification_main_column = 0x7f06008a;
        public static final int notification_main_column_container = 0x7f06008b;
        public static final int right_icon = 0x7f060092;
        public static final int right_side = 0x7f060093;
        public static final int tag_transition_group = 0x7f0600b7;
        public static final int tag_unhandled_key_event_manager = 0x7f0600b8;
        public static final int tag_unhandled_key_listeners = 0x7f0600b9;
        public static final int text = 0x7f0600ba;
        public static final int text2 = 0x7f0600bc;
        public static final int time = 0x7f0600c1;
        public static final int title = 0x7f0600c2;

        private id()
        {
        }
    }

    public static final class integer
    {

        public static final int status_bar_notification_info_maxnum = 0x7f070001;

        private integer()
        {
        }
    }

    public static final class layout
    {

        public static final int notification_action = 0x7f080030;
        public static final int notification_action_tombstone = 0x7f080031;
        public static final int notification_template_custom_big = 0x7f080038;
        public static final int notification_template_icon_group = 0x7f080039;
        public static final int notification_template_part_chronometer = 0x7f08003d;
        public static final int notification_template_part_time = 0x7f08003e;

        private layout()
        {
        }
    }

    public static final class string
    {

        public static final int status_bar_notification_info_overflow = 0x7f0a0008;

        private string()
        {
        }
    }

    public static final class style
    {

        public static final int TextAppearance_Compat_Notification = 0x7f0b0001;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f0b0002;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0b0004;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f0b0007;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f0b0009;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f0b000b;
        public static final int Widget_Compat_NotificationActionText = 0x7f0b000c;

        private style()
        {
        }
    }

    public static final class styleable
    {

        public static final int ColorStateListItem[];
        public static final int ColorStateListItem_alpha = 2;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_android_color = 0;
        public static final int FontFamily[];
        public static final int FontFamilyFont[];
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
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int GradientColor[];
        public static final int GradientColorItem[];
        public static final int GradientColorItem_android_color = 0;
        public static final int GradientColorItem_android_offset = 1;
        public static final int GradientColor_android_centerColor = 7;
        public static final int GradientColor_android_centerX = 3;
        public static final int GradientColor_android_centerY = 4;
        public static final int GradientColor_android_endColor = 1;
        public static final int GradientColor_android_endX = 10;
        public static final int GradientColor_android_endY = 11;
        public static final int GradientColor_android_gradientRadius = 5;
        public static final int GradientColor_android_startColor = 0;
        public static final int GradientColor_android_startX = 8;
        public static final int GradientColor_android_startY = 9;
        public static final int GradientColor_android_tileMode = 6;
        public static final int GradientColor_android_type = 2;

        static 
        {
            int colorStateListItem[] = new int[3];
            colorStateListItem[0] = 0x10101a5;
            colorStateListItem[1] = 0x101031f;
            colorStateListItem[2] = 0x7f020000;
            ColorStateListItem = colorStateListItem;
            int fontFamily[] = new int[6];
            fontFamily[0] = 0x7f020003;
            fontFamily[1] = 0x7f020004;
            fontFamily[2] = 0x7f020005;
            fontFamily[3] = 0x7f020006;
            fontFamily[4] = 0x7f020007;
            fontFamily[5] = 0x7f020008;
            FontFamily = fontFamily;
            int fontFamilyFont[] = new int[10];
            fontFamilyFont[0] = 0x1010532;
            fontFamilyFont[1] = 0x1010533;
            fontFamilyFont[2] = 0x101053f;
            fontFamilyFont[3] = 0x101056f;
            fontFamilyFont[4] = 0x1010570;
            fontFamilyFont[5] = 0x7f020002;
            fontFamilyFont[6] = 0x7f020009;
            fontFamilyFont[7] = 0x7f02000a;
            fontFamilyFont[8] = 0x7f02000b;
            fontFamilyFont[9] = 0x7f020014;
            FontFamilyFont = fontFamilyFont;
            int gradientColor[] = new int[12];
            gradientColor[0] = 0x101019d;
            gradientColor[1] = 0x101019e;
            gradientColor[2] = 0x10101a1;
            gradientColor[3] = 0x10101a2;
            gradientColor[4] = 0x10101a3;
            gradientColor[5] = 0x10101a4;
            gradientColor[6] = 0x1010201;
            gradientColor[7] = 0x101020b;
            gradientColor[8] = 0x1010510;
            gradientColor[9] = 0x1010511;
            gradientColor[10] = 0x1010512;
            gradientColor[11] = 0x1010513;
            GradientColor = gradientColor;
            int gradientColorItem[] = new int[2];
            gradientColorItem[0] = 0x10101a5;
            gradientColorItem[1] = 0x1010514;
            GradientColorItem = gradientColorItem;
        }

        private styleable()
        {
        }
    }

}
