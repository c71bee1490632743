package com.selnolix.market.v5.download;

/** Automatically generated file. DO NOT MODIFY */
public final class R {

	public static final class dimen {
		public static final int activity_horizontal_margin=0x7f060000;
		public static final int activity_vertical_margin=0x7f060001;
	}

	public static final class id {
		public static final int btnSearch=0x7f0a0042;
	}

	public static final class layout {
		public static final int main=0x7f03000f;
	}

	public static final class string {
		/**
		 * Download Message
		 */
		public static final int all=0x7f070037;
		/**
		 * app
		 */
		public static final int app_name=0x7f070000;
		public static final int hello_world=0x7f070001;
		public static final int action_settings=0x7f070002;
		/**
		 * error
		 */
		public static final int download_common_error=0x7f070038;
		public static final int download_exist_error=0x7f070039;
		public static final int download_not_exist_error=0x7f07003a;
		public static final int download_beyond_max_error=0x7f07003b;
		public static final int download_started_error=0x7f07003c;
		public static final int download_file_not_found_error=0x7f07003d;
		public static final int download_no_space_error=0x7f07003e;
		public static final int download_bad_url_error=0x7f07003f;
		public static final int download_dns_error=0x7f070040;
		public static final int download_interrupte_error=0x7f070041;
		public static final int download_task_not_exist_error=0x7f070043;
		public static final int download_create_file_error=0x7f070042;
		public static final int download_net_interrupte_error=0x7f070044;
		public static final int download_fetch_data_error=0x7f070045;
		public static final int download_server_response_error=0x7f070046;
		public static final int download_file_size_error=0x7f070047;
		public static final int download_md5_error=0x7f070048;
		public static final int download_fetch_file_size_error=0x7f070049;
		public static final int download_unknow_error=0x7f07004a;
		/**
		 * HTTP
		 */
		public static final int download_HTTP_ACCEPTED=0x7f07004b;
		public static final int download_HTTP_BAD_METHOD=0x7f07004d;
		public static final int download_HTTP_BAD_REQUEST=0x7f07004e;
		public static final int download_HTTP_CLIENT_TIMEOUT=0x7f07004f;
		public static final int download_HTTP_CONFLICT=0x7f070050;
		public static final int download_HTTP_CREATED=0x7f070051;
		public static final int download_HTTP_ENTITY_TOO_LARGE=0x7f070052;
		public static final int download_HTTP_FORBIDDEN=0x7f070053;
		public static final int download_HTTP_GATEWAY_TIMEOUT=0x7f070054;
		public static final int download_HTTP_GONE=0x7f070055;
		public static final int download_HTTP_INTERNAL_ERROR=0x7f070056;
		public static final int download_HTTP_LENGTH_REQUIRED=0x7f070057;
		public static final int download_HTTP_MOVED_PERM=0x7f070058;
		public static final int download_HTTP_MOVED_TEMP=0x7f070059;
		public static final int download_HTTP_MULT_CHOICE=0x7f07005a;
		public static final int download_HTTP_NOT_ACCEPTABLE=0x7f07005b;
		public static final int download_HTTP_NOT_AUTHORITATIVE=0x7f07005c;
		public static final int download_HTTP_NOT_FOUND=0x7f07005d;
		public static final int download_HTTP_NOT_IMPLEMENTED=0x7f07005e;
		public static final int download_HTTP_NOT_MODIFIED=0x7f07005f;
		public static final int download_HTTP_NO_CONTENT=0x7f070060;
		public static final int download_HTTP_PARTIAL=0x7f070061;
		public static final int download_HTTP_PAYMENT_REQUIRED=0x7f070062;
		public static final int download_HTTP_PRECON_FAILED=0x7f070063;
		public static final int download_HTTP_PROXY_AUTH=0x7f070064;
		public static final int download_HTTP_REQ_TOO_LONG=0x7f070065;
		public static final int download_HTTP_RESET=0x7f070066;
		public static final int download_HTTP_SEE_OTHER=0x7f070067;
		public static final int download_HTTP_BAD_GATEWAY=0x7f07004c;
		public static final int download_HTTP_UNAUTHORIZED=0x7f070068;
		public static final int download_HTTP_UNAVAILABLE=0x7f070069;
		public static final int download_HTTP_UNSUPPORTED_TYPE=0x7f07006a;
		public static final int download_HTTP_USE_PROXY=0x7f07006b;
		public static final int download_HTTP_VERSION=0x7f07006c;
		/**
		 * Portal
		 */
		public static final int portal_error_program_exception=0x7f070003;
		public static final int portal_error_app_not_exist=0x7f070004;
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
		public static final int install_insufficient_storage=0x7f07006d;
		public static final int install_invalid_apk=0x7f07006e;
		public static final int install_inconsistent_certificates=0x7f07006f;
		public static final int install_cpu_abi_incompatible=0x7f070071;
		public static final int install_older_sdk=0x7f070070;
	}

}
