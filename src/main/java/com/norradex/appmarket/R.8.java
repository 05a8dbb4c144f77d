package com.norradex.appmarket;

public final class R {
    public static final class anim {
        public static final int activity_close_enter=0x7f040000;
        public static final int activity_close_exit=0x7f040001;
        public static final int activity_open_enter=0x7f040002;
        public static final int activity_open_exit=0x7f040003;
        public static final int footer_appear=0x7f040004;
        public static final int footer_disappear=0x7f040005;
        public static final int hey_clear_away=0x7f040006;
        public static final int hey_frame=0x7f040007;
        public static final int hey_go_frame=0x7f040008;
        public static final int loading_anim=0x7f040009;
        public static final int progressbar=0x7f04000a;
        public static final int progressbar_overly=0x7f04000b;
        public static final int slide_in_from_bottom=0x7f04000c;
        public static final int slide_in_from_top=0x7f04000d;
        public static final int slide_left_in=0x7f04000e;
        public static final int slide_left_out=0x7f04000f;
        public static final int slide_out_to_bottom=0x7f040010;
        public static final int slide_out_to_top=0x7f040011;
        public static final int slide_right_in=0x7f040012;
        public static final int slide_right_out=0x7f040013;
        public static final int splash_close=0x7f040014;
        public static final int splash_show=0x7f040015;
        public static final int tip=0x7f040016;
        public static final int wave_scale=0x7f040017;
    }
    public static final class array {
        public static final int change_arrays=0x7f0c0001;
        public static final int sample_names=0x7f0c0000;
    }

}
