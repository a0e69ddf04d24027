package le.yang;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class id {
        public static final int adLayout=0x7f050002;
        public static final int game_gl_surfaceview=0x7f050001;
        public static final int textField=0x7f050000;
        public static final int umeng_common_app=0x7f050003;
        public static final int umeng_common_appIcon=0x7f050004;
        public static final int umeng_common_description=0x7f050008;
        public static final int umeng_common_notification=0x7f050006;
        public static final int umeng_common_progress_bar=0x7f050009;
        public static final int umeng_common_progress_text=0x7f050005;
        public static final int umeng_common_title=0x7f050007;
    }
    public static final class layout {
        public static final int game_main=0x7f030000;
        public static final int umeng_common_download_notification=0x7f030001;
    }
    public static final class string {
        public static final int UMAppUpdate=0x7f040006;
        public static final int UMBreak_Network=0x7f040001;
        public static final int UMDialog_InstallAPK=0x7f040009;
        public static final int UMGprsCondition=0x7f040004;
        public static final int UMNewVersion=0x7f040003;
        public static final int UMNotNow=0x7f040007;
        public static final int UMToast_IsUpdating=0x7f040008;
        public static final int UMUpdateNow=0x7f040005;
        public static final int UMUpdateTitle=0x7f040002;
        public static final int app_name=0x7f040000;
    }
}
