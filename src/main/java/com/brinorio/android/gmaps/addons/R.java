package com.brinorio.android.gmaps.addons;

public final class R
{
    public static final class attr
    {
        public static final int buttonSize = 2130772321;
        public static final int cameraBearing = 2130772253;
        public static final int cameraTargetLat = 2130772254;
        public static final int cameraTargetLng = 2130772255;
        public static final int cameraTilt = 2130772256;
        public static final int cameraZoom = 2130772257;
        public static final int colorScheme = 2130772322;
        public static final int circleCrop = 2130772251;
        public static final int imageAspectRatio = 2130772250;
        public static final int imageAspectRatioAdjust = 2130772249;
        public static final int liteMode = 2130772258;
        public static final int mapType = 2130772252;
        public static final int scopeUris = 2130772323;
        public static final int uiCompass = 2130772259;
        public static final int uiMapToolbar = 2130772267;
        public static final int uiRotateGestures = 2130772260;
        public static final int uiScrollGestures = 2130772261;
        public static final int uiTiltGestures = 2130772262;
        public static final int uiZoomControls = 2130772263;
        public static final int uiZoomGestures = 2130772264;
        public static final int useViewLifecycle = 2130772265;
        public static final int zOrderOnTop = 2130772266;
        public static final int ambientEnabled = 2130772268;
    }

    public static final class color
    {
        public static final int common_google_signin_btn_text_dark = 2131820817;
        public static final int common_google_signin_btn_text_dark_default = 2131820637;
        public static final int common_google_signin_btn_text_dark_disabled = 2131820638;
        public static final int common_google_signin_btn_text_dark_focused = 2131820639;
        public static final int common_google_signin_btn_text_dark_pressed = 2131820640;
        public static final int common_google_signin_btn_text_light = 2131820818;
        public static final int common_google_signin_btn_text_light_default = 2131820641;
        public static final int common_google_signin_btn_text_light_disabled = 2131820642;
        public static final int common_google_signin_btn_text_light_focused = 2131820643;
        public static final int common_google_signin_btn_text_light_pressed = 2131820644;
    }

    public static final class drawable
    {
        public static final int common_full_open_on_phone = 2130837688;
        public static final int common_google_signin_btn_icon_dark = 2130837689;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837690;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837691;
        public static final int common_google_signin_btn_icon_light = 2130837694;
        public static final int common_google_signin_btn_icon_light_focused = 2130837695;
        public static final int common_google_signin_btn_icon_light_normal = 2130837696;
        public static final int common_google_signin_btn_text_dark = 2130837698;
        public static final int common_google_signin_btn_text_dark_focused = 2130837699;
        public static final int common_google_signin_btn_text_dark_normal = 2130837700;
        public static final int common_google_signin_btn_text_light = 2130837703;
        public static final int common_google_signin_btn_text_light_focused = 2130837704;
        public static final int common_google_signin_btn_text_light_normal = 2130837705;
    }

    public static final class id
    {
        public static final int adjust_height = 2131886151;
        public static final int adjust_width = 2131886152;
        public static final int auto = 2131886130;
        public static final int dark = 2131886167;
        public static final int hybrid = 2131886153;
        public static final int icon_only = 2131886164;
        public static final int light = 2131886168;
        public static final int normal = 2131886109;
        public static final int none = 2131886113;
        public static final int satellite = 2131886154;
        public static final int standard = 2131886165;
        public static final int terrain = 2131886155;
        public static final int wide = 2131886166;
    }

    public static final class integer
    {
        public static final int google_play_services_version = 2131755017;
    }

    public static final class string
    {
        public static final int common_google_play_services_enable_button = 2131361835;
        public static final int common_google_play_services_enable_text = 2131361836;
        public static final int common_google_play_services_enable_title = 2131361837;
        public static final int common_google_play_services_install_button = 2131361838;
        public static final int common_google_play_services_install_title = 2131361840;
        public static final int common_google_play_services_notification_ticker = 2131361841;
        public static final int common_google_play_services_unknown_issue = 2131361842;
        public static final int common_google_play_services_unsupported_text = 2131361843;
        public static final int common_google_play_services_update_button = 2131361844;
        public static final int common_google_play_services_update_text = 2131361845;
        public static final int common_google_play_services_update_title = 2131361846;
        public static final int common_google_play_services_updating_text = 2131361847;
        public static final int common_google_play_services_wear_update_text = 2131361848;
        public static final int common_open_on_phone = 2131361849;
        public static final int common_signin_button_text = 2131361850;
        public static final int common_signin_button_text_long = 2131361851;
    }

    public static final class styleable
    {
        public static final int[] LoadingImageView = {2130772249, 2130772250, 2130772251};
        public static final int[] MapAttrs = {2130772252, 2130772253, 2130772254, 2130772255, 2130772256, 2130772257, 2130772258, 2130772259, 2130772260, 2130772261, 2130772262, 2130772263, 2130772264, 2130772265, 2130772266, 2130772267, 2130772268, 2130772269, 2130772270, 2130772271, 2130772272, 2130772273, 2130772274};
        public static final int[] SignInButton = {2130772321, 2130772322, 2130772323};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust =  0;
        public static final int MapAttrs_ambientEnabled = 16;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_liteMode = 6;
        public static final int MapAttrs_mapType =  0;
        public static final int MapAttrs_uiCompass = 7;
        public static final int MapAttrs_uiMapToolbar = 15;
        public static final int MapAttrs_uiRotateGestures = 8;
        public static final int MapAttrs_uiScrollGestures = 9;
        public static final int MapAttrs_uiTiltGestures = 10;
        public static final int MapAttrs_uiZoomControls = 11;
        public static final int MapAttrs_uiZoomGestures = 12;
        public static final int MapAttrs_useViewLifecycle = 13;
        public static final int MapAttrs_zOrderOnTop = 14;
        public static final int SignInButton_buttonSize =  0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
