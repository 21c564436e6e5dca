package com.priroro;

public final class R {
    private R() {}

    public static final class drawable {
        public static int ic_launcher=0x7f040015;
        public static int ic_stat_gcm=0x7f040016;
        public static int push_icon=0x7f040023;
        private drawable() {}
    }

    public static final class id {
        public static int ad_layout=0x7f050026;
        public static int btnAction=0x7f05002e;
        public static int imageView=0x7f05003f;
        public static int imageView1=0x7f050040;
        public static int imgb=0x7f050041;
        public static int linearLayout=0x7f050048;
        public static int loadButton=0x7f050049;
        public static int main_web_view=0x7f05004a;
        public static int menu_settings=0x7f05004b;
        public static int showButton=0x7f050054;
        public static int textView=0x7f050061;
        public static int textView1=0x7f050062;
        public static int title=0x7f050064;
        public static int tlayout=0x7f050065;
        public static int wbcustads=0x7f050067;
        private id() {}
    }

    public static final class layout {
        public static int activity_interstitial=0x7f070000;
        public static int activity_main=0x7f070001;
        public static int airpush_notify=0x7f070002;
        private layout() {}
    }

    public static final class menu {
        public static int activity_main=0x7f080000;
        private menu() {}
    }

    public static final class string {
        public static int ad_unit_id=0x7f0a0000;
        public static int already_registered=0x7f0a0001;
        public static int app_name=0x7f0a0002;
        public static int banner_in_code=0x7f0a0003;
        public static int banner_in_xml=0x7f0a0004;
        public static int default_web_client_id=0x7f0a0017;
        public static int error_config=0x7f0a0018;
        public static int gcm_defaultSenderId=0x7f0a001a;
        public static int gcm_deleted=0x7f0a001b;
        public static int gcm_error=0x7f0a001c;
        public static int gcm_message=0x7f0a001d;
        public static int gcm_recoverable_error=0x7f0a001e;
        public static int gcm_registered=0x7f0a001f;
        public static int gcm_unregistered=0x7f0a0020;
        public static int google_api_key=0x7f0a0021;
        public static int google_app_id=0x7f0a0022;
        public static int google_crash_reporting_api_key=0x7f0a0023;
        public static int google_storage_bucket=0x7f0a0024;
        public static int hello_world=0x7f0a0025;
        public static int interstitial=0x7f0a0026;
        public static int interstitial_not_ready=0x7f0a0027;
        public static int load_interstitial=0x7f0a0028;
        public static int menu_settings=0x7f0a0029;
        public static int options_clear=0x7f0a002a;
        public static int options_exit=0x7f0a002b;
        public static int options_register=0x7f0a002c;
        public static int options_unregister=0x7f0a002d;
        public static int project_id=0x7f0a002e;
        public static int server_register_error=0x7f0a002f;
        public static int server_registered=0x7f0a0030;
        public static int server_registering=0x7f0a0031;
        public static int server_unregister_error=0x7f0a0032;
        public static int server_unregistered=0x7f0a0033;
        public static int title_activity_main=0x7f0a0035;
        private string() {}
    }

    public static final class style {
        public static int AppBaseTheme=0x7f0b0000;
        public static int AppTheme=0x7f0b0001;
        private style() {}
    }}
