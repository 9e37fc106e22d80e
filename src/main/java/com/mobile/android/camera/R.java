package com.mobile.android.camera;

public final class R {
	
    public static final class anim {
        public static final int on_screen_hint_enter=0x7f04000f;
        public static final int on_screen_hint_exit=0x7f040010;
    };
    public static final class array {
        public static final int pref_camera_flashmode_entryvalues=0x7f0e0005;
    };
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f090023;
        public static final int hint_y_offset=0x7f0900aa;
    };
    public static final class drawable {
        public static final int ic_launcher=0x7f020103;
        public static final int on_screen_hint_frame=0x7f02019f;
    };
    public static final class id {
        public static final int action_settings=0x7f0f0175;
        public static final int camera=0x7f0f00de;
        public static final int camera_flash=0x7f0f0004;
        public static final int camera_preview=0x7f0f00e1;
        public static final int camera_review_thumbnail=0x7f0f0005;
        public static final int camera_shutter=0x7f0f0006;
        public static final int camera_type=0x7f0f0007;
        public static final int camera_zoom=0x7f0f0008;
        public static final int focus_layout=0x7f0f00e2;
        public static final int frame=0x7f0f00e0;
        public static final int frame_layout=0x7f0f00df;
        public static final int message=0x7f0f0164;
    };
    public static final class layout {
        public static final int activity_camera=0x7f03001c;
        public static final int on_screen_hint=0x7f030057;
    };
    public static final class menu {
        public static final int camera=0x7f100000;
    };
    public static final class string {
        public static final int access_sd_fail=0x7f080077;
        public static final int action_settings=0x7f080078;
        public static final int app_name=0x7f08007e;
        public static final int camera_error_title=0x7f080082;
        public static final int cannot_connect_camera=0x7f080084;
        public static final int details_ok=0x7f080092;
        public static final int hello_world=0x7f08009b;
        public static final int image_file_name_format=0x7f08009c;
        public static final int no_storage=0x7f0800a9;
        public static final int not_enough_space=0x7f0800aa;
        public static final int preparing_sd=0x7f0800b5;
    };
    public static final class style {
        public static final int AppBaseTheme=0x7f0a000c;
        public static final int AppTheme=0x7f0a00b4;
        public static final int Animation_OnScreenHint=0x7f0a00b3;
        public static final int OnScreenHintTextAppearance=0x7f0a00e9;
        public static final int OnScreenHintTextAppearance_Small=0x7f0a00ea;
    };
}
