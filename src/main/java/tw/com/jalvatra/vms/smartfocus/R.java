package tw.com.jalvatra.vms.smartfocus;

public final class R {
    public static final class anim {
        public static final int pn_splash=0x7f040000;
        public static final int splash=0x7f040001;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int transparent=0x7f050000;
    }
    public static final class drawable {
        public static final int bg=0x7f020000;
        public static final int bg_dialog_small=0x7f020001;
        public static final int bg_top=0x7f020002;
        public static final int btn_b_short=0x7f020003;
        public static final int btn_b_short_on=0x7f020004;
        public static final int btn_edit_disable=0x7f020005;
        public static final int btn_edit_enable=0x7f020006;
        public static final int btn_magnify_1=0x7f020007;
        public static final int btn_magnify_1_on=0x7f020008;
        public static final int btn_reset=0x7f020009;
        public static final int btn_reset_on=0x7f02000a;
        public static final int btn_zoomin=0x7f02000b;
        public static final int btn_zoomin_on=0x7f02000c;
        public static final int btn_zoomout=0x7f02000d;
        public static final int btn_zoomout_on=0x7f02000e;
        public static final int form_long=0x7f02000f;
        public static final int ic_action_search=0x7f020010;
        public static final int ic_launcher=0x7f020011;
        public static final int icon=0x7f020012;
        public static final int imgbtn_edit=0x7f020013;
        public static final int imgbtn_focus_reset=0x7f020014;
        public static final int imgbtn_thin=0x7f020015;
        public static final int imgbtn_zoom_in=0x7f020016;
        public static final int imgbtn_zoom_out=0x7f020017;
        public static final int loading2=0x7f020018;
        public static final int splash_3s_1=0x7f020019;
        public static final int splash_3s_10=0x7f02001a;
        public static final int splash_3s_11=0x7f02001b;
        public static final int splash_3s_12=0x7f02001c;
        public static final int splash_3s_13=0x7f02001d;
        public static final int splash_3s_14=0x7f02001e;
        public static final int splash_3s_2=0x7f02001f;
        public static final int splash_3s_3=0x7f020020;
        public static final int splash_3s_4=0x7f020021;
        public static final int splash_3s_5=0x7f020022;
        public static final int splash_3s_6=0x7f020023;
        public static final int splash_3s_7=0x7f020024;
        public static final int splash_3s_8=0x7f020025;
        public static final int splash_3s_9=0x7f020026;
        public static final int splash_pn_1=0x7f020027;
        public static final int splash_pn_2=0x7f020028;
        public static final int splash_pn_3=0x7f020029;
        public static final int splash_pn_4=0x7f02002a;
    }
    public static final class id {
        public static final int Bookmark_address=0x7f080004;
        public static final int Bookmark_port=0x7f080005;
        public static final int R1=0x7f080000;
        public static final int User_name=0x7f080006;
        public static final int User_password=0x7f080007;
        public static final int btnServerCancel=0x7f080008;
        public static final int btnServerConfirm=0x7f080009;
        public static final int btn_focus_reset=0x7f080013;
        public static final int btn_zoom_in=0x7f080012;
        public static final int btn_zoom_out=0x7f080014;
        public static final int detail_bar=0x7f08000a;
        public static final int detail_main=0x7f08000d;
        public static final int detail_text_title=0x7f08000b;
        public static final int focus_value=0x7f080010;
        public static final int menu_bar=0x7f080011;
        public static final int s1=0x7f080001;
        public static final int s2=0x7f080002;
        public static final int version_name=0x7f080003;
        public static final int video_loading=0x7f08000f;
        public static final int video_view_btn_edit=0x7f08000c;
        public static final int view_video=0x7f08000e;
    }
    public static final class layout {
        public static final int main=0x7f030000;
        public static final int server_info_input_dialog=0x7f030001;
        public static final int video_view=0x7f030002;
    }
    public static final class string {
        public static final int CANCEL=0x7f060001;
        public static final int CHECK_CHANNEL_FAIL=0x7f060008;
        public static final int DEFAULT_PORT=0x7f06000a;
        public static final int DONE=0x7f060002;
        public static final int EXIT_CONFIRM=0x7f060009;
        public static final int PASSWORD=0x7f060006;
        public static final int SERVER_ADDR=0x7f060003;
        public static final int SERVER_PORT=0x7f060004;
        public static final int USER_NAME=0x7f060005;
        public static final int WARNING=0x7f060007;
        public static final int app_name=0x7f060000;
        public static final int desc=0x7f06000b;
    }
    public static final class style {
        public static final int AppTheme=0x7f070001;
        public static final int Dialog_Fullscreen=0x7f070000;
    }
    public static final class styleable {
        public static final int[] CompoundButton={
            0x01010107
        };
        /**
		  * <p>This symbol is the offset where the {@link android.R.attr#button}
		  * attribute's value can be found in the {@link #CompoundButton} array.
         */
        public static final int CompoundButton_android_button=0;
    }
}
