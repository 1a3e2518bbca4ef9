package com.zenritec.zodiac;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int purple_200 = 0x7f030010;
        public static int purple_500 = 0x7f030011;
        public static int purple_700 = 0x7f030012;
        public static int teal_200 = 0x7f030014;
        public static int teal_700 = 0x7f030015;
        public static int white = 0x7f030018;
        public static int black = 0x7f030002;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int ic_launcher_background = 0x7f050059;
        public static int ic_launcher_foreground = 0x7f05005a;
        public static int ic_zodiac_logo = 0x7f05005d;
        public static int ic_quran_bg = 0x7f05005b;
        public static int ic_quran_radio_bg = 0x7f05005c;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 0x7f0a0000;
        public static int ic_launcher_round = 0x7f0a0001;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 0x7f0c0003;
    }

    public static final class style {
        private style() {
        }

        public static int Theme_Zodiac = 0x7f0d002e;
    }

    public static final class xml {
        private xml() {
        }

        public static int backup_rules = 0x7f0f0000;
        public static int data_extraction_rules = 0x7f0f0001;
    }
}
