package com.selnolix.market.upgrade;

public final class R {

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099648;
        public static final int activity_vertical_margin = 2131099649;
    }

    public static final class id {
        public static final int btnSearch = 2131361858;
    }

    public static final class layout {
        public static final int main = 2130903055;
    }

    public static final class string {
        public static final int action_settings = 2131165186;
        public static final int all = 2131165239;
        public static final int app_name = 2131165184;
        public static final int hello_world = 2131165185;
        public static final int portal_error_200 = 2131165189;
        public static final int portal_error_201 = 2131165190;
        public static final int portal_error_210 = 2131165191;
        public static final int portal_error_211 = 2131165192;
        public static final int portal_error_212 = 2131165193;
        public static final int portal_error_213 = 2131165194;
        public static final int portal_error_214 = 2131165195;
        public static final int portal_error_215 = 2131165196;
        public static final int portal_error_216 = 2131165197;
        public static final int portal_error_217 = 2131165198;
        public static final int portal_error_218 = 2131165199;
        public static final int portal_error_220 = 2131165200;
        public static final int portal_error_221 = 2131165201;
        public static final int portal_error_222 = 2131165202;
        public static final int portal_error_223 = 2131165203;
        public static final int portal_error_224 = 2131165204;
        public static final int portal_error_225 = 2131165205;
        public static final int portal_error_230 = 2131165206;
        public static final int portal_error_231 = 2131165207;
        public static final int portal_error_232 = 2131165208;
        public static final int portal_error_240 = 2131165209;
        public static final int portal_error_250 = 2131165210;
        public static final int portal_error_251 = 2131165211;
        public static final int portal_error_252 = 2131165212;
        public static final int portal_error_253 = 2131165213;
        public static final int portal_error_254 = 2131165214;
        public static final int portal_error_255 = 2131165215;
        public static final int portal_error_256 = 2131165216;
        public static final int portal_error_257 = 2131165217;
        public static final int portal_error_258 = 2131165218;
        public static final int portal_error_259 = 2131165219;
        public static final int portal_error_260 = 2131165220;
        public static final int portal_error_261 = 2131165221;
        public static final int portal_error_262 = 2131165222;
        public static final int portal_error_263 = 2131165223;
        public static final int portal_error_264 = 2131165224;
        public static final int portal_error_265 = 2131165225;
        public static final int portal_error_266 = 2131165226;
        public static final int portal_error_267 = 2131165227;
        public static final int portal_error_268 = 2131165228;
        public static final int portal_error_269 = 2131165229;
        public static final int portal_error_270 = 2131165230;
        public static final int portal_error_271 = 2131165231;
        public static final int portal_error_272 = 2131165232;
        public static final int portal_error_273 = 2131165233;
        public static final int portal_error_274 = 2131165234;
        public static final int portal_error_275 = 2131165235;
        public static final int portal_error_276 = 2131165236;
        public static final int portal_error_277 = 2131165237;
        public static final int portal_error_278 = 2131165238;
        public static final int portal_error_app_not_exist = 2131165188;
        public static final int portal_error_program_exception = 2131165187;
    }
}
