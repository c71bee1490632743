package com.selnolix.market.data;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f060000;
        public static final int activity_vertical_margin=0x7f060001;
    }
    public static final class id {
        public static final int btnSearch=0x7f0a0042;
        public static final int btnEntry=0x7f0a00ae;
        public static final int showEntry=0x7f0a00af;
        public static final int btnCategory=0x7f0a00b0;
        public static final int showCategory=0x7f0a00b1;
        public static final int btnCommodity=0x7f0a00b2;
        public static final int showCommodity=0x7f0a00b3;
        public static final int btnDataRanking=0x7f0a00b4;
        public static final int showDataRanking=0x7f0a00b5;
        public static final int showSearch=0x7f0a00b6;
        public static final int btnSearchKey=0x7f0a00b7;
        public static final int showSearchKey=0x7f0a00b8;
        public static final int btnspecialclassification=0x7f0a00b9;
        public static final int showspecialclassification=0x7f0a00ba;
        public static final int btnSingle=0x7f0a00bb;
        public static final int showSingle=0x7f0a00bc;
        public static final int btnPackagename=0x7f0a00bd;
        public static final int showPackagename=0x7f0a00be;
    }
    public static final class layout {
        public static final int main=0x7f03000f;
        public static final int portal_test=0x7f030031;
    }
    public static final class string {
        public static final int action_settings=0x7f070002;
        public static final int all=0x7f070037;
        public static final int app_name=0x7f070000;
        public static final int hello_world=0x7f070001;
        public static final int portal_error_200=0x7f070005;
        public static final int portal_error_201=0x7f070006;
        public static final int portal_error_210=0x7f070007;
        public static final int portal_error_211=0x7f070008;
        public static final int portal_error_212=0x7f070009;
        public static final int portal_error_213=0x7f07000a;
        public static final int portal_error_214=0x7f07000b;
        public static final int portal_error_215=0x7f07000c;
        public static final int portal_error_216=0x7f07000d;
        public static final int portal_error_217=0x7f07000e;
        public static final int portal_error_218=0x7f07000f;
        public static final int portal_error_220=0x7f070010;
        public static final int portal_error_221=0x7f070011;
        public static final int portal_error_222=0x7f070012;
        public static final int portal_error_223=0x7f070013;
        public static final int portal_error_224=0x7f070014;
        public static final int portal_error_225=0x7f070015;
        public static final int portal_error_230=0x7f070016;
        public static final int portal_error_231=0x7f070017;
        public static final int portal_error_232=0x7f070018;
        public static final int portal_error_240=0x7f070019;
        public static final int portal_error_250=0x7f07001a;
        public static final int portal_error_251=0x7f07001b;
        public static final int portal_error_252=0x7f07001c;
        public static final int portal_error_253=0x7f07001d;
        public static final int portal_error_254=0x7f07001e;
        public static final int portal_error_255=0x7f07001f;
        public static final int portal_error_256=0x7f070020;
        public static final int portal_error_257=0x7f070021;
        public static final int portal_error_258=0x7f070022;
        public static final int portal_error_259=0x7f070023;
        public static final int portal_error_260=0x7f070024;
        public static final int portal_error_261=0x7f070025;
        public static final int portal_error_262=0x7f070026;
        public static final int portal_error_263=0x7f070027;
        public static final int portal_error_264=0x7f070028;
        public static final int portal_error_265=0x7f070029;
        public static final int portal_error_266=0x7f07002a;
        public static final int portal_error_267=0x7f07002b;
        public static final int portal_error_268=0x7f07002c;
        public static final int portal_error_269=0x7f07002d;
        public static final int portal_error_270=0x7f07002e;
        public static final int portal_error_271=0x7f07002f;
        public static final int portal_error_272=0x7f070030;
        public static final int portal_error_273=0x7f070031;
        public static final int portal_error_274=0x7f070032;
        public static final int portal_error_275=0x7f070033;
        public static final int portal_error_276=0x7f070034;
        public static final int portal_error_277=0x7f070035;
        public static final int portal_error_278=0x7f070036;
        public static final int portal_error_app_not_exist=0x7f070004;
        public static final int portal_error_program_exception=0x7f070003;
    }
}
