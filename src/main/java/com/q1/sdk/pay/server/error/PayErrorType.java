/*
 * Turns payment outcome codes into user-facing results. Each constant pairs a PayCode with a
 * MultiLanguage message, which TextManager.getTextToMultiLanguage produces from an R.string
 * resource. Both are fixed when the enum class initializes. getMultiLanguage and getCode read
 * those two values back out. getServerPayErrorType is the only path from a raw server code string
 * to a constant: it looks up the matching PayCode by name, then picks the constant through a
 * switch. Any code it cannot match ends up as PAY_ORDER_ERROR.
 */
package com.q1.sdk.pay.server.error;

import com.q1.common.logsys.Q1Logger;
import com.q1.sdk.common.R;
import com.q1.sdk.common.data.MultiLanguage;
import com.q1.sdk.common.error.PayCode;
import com.q1.sdk.common.utils.TextManager;

/**
 * Every constant holds exactly one PayCode and one message; no other state exists. So a constant
 * behaves the same no matter how a caller obtained it.
 */
public enum PayErrorType {
	/**
	 * The Q1SER_ block pairs each constant with the PayCode whose name is the same digits behind
	 * CODE_. Only these 23 constants can come out of getServerPayErrorType's switch: 100501101 to
	 * 100501107, 100501109, 100501201 to 100501213, and 100501301 to 100501302. Adding a server
	 * code means adding the PayCode constant, an entry here and a case in that switch. Without the
	 * case, the new code falls through to PAY_ORDER_ERROR.
	 */
	Q1SER_100501101(PayCode.CODE_100501101 ,TextManager.getTextToMultiLanguage(R.string.pay_q1ser_100501101)),
	Q1SER_100501102(PayCode.CODE_100501102 ,TextManager.getTextToMultiLanguage(R.string.pay_q1ser_100501102)),
	Q1SER_100501103(PayCode.CODE_100501103 ,TextManager.getTextToMultiLanguage(R.string.pay_q1ser_100501103)),
	Q1SER_100501104(PayCode.CODE_100501104 ,TextManager.getTextToMultiLanguage(R.string.pay_q1ser_100501104)),
	Q1SER_100501105(PayCode.CODE_100501105 ,TextManager.getTextToMultiLanguage(R.string.pay_q1ser_100501105)),
	Q1SER_100501106(PayCode.CODE_100501106 ,TextManager.getTextToMultiLanguage(R.string.pay_q1ser_100501106)),
	Q1SER_100501107(PayCode.CODE_100501107 ,TextManager.getTextToMultiLanguage(R.string.pay_q1ser_100501107)),
	Q1SER_100501109(PayCode.CODE_100501109 ,TextManager.getTextToMultiLanguage(R.string.pay_q1ser_100501109)),
	Q1SER_100501201(PayCode.CODE_100501201 ,TextManager.getTextToMultiLanguage(R.string.pay_q1ser_100501201)),
	Q1SER_100501202(PayCode.CODE_100501202 ,TextManager.getTextToMultiLanguage(R.string.pay_q1ser_100501202)),
	Q1SER_100501203(PayCode.CODE_100501203 ,TextManager.getTextToMultiLanguage(R.string.pay_q1ser_100501203)),
	Q1SER_100501204(PayCode.CODE_100501204 ,TextManager.getTextToMultiLanguage(R.string.pay_q1ser_100501204)),
	Q1SER_100501205(PayCode.CODE_100501205 ,TextManager.getTextToMultiLanguage(R.string.pay_q1ser_100501205)),
	Q1SER_100501206(PayCode.CODE_100501206 ,TextManager.getTextToMultiLanguage(R.string.pay_q1ser_100501206)),
	Q1SER_100501207(PayCode.CODE_100501207 ,TextManager.getTextToMultiLanguage(R.string.pay_q1ser_100501207)),
	Q1SER_100501208(PayCode.CODE_100501208 ,TextManager.getTextToMultiLanguage(R.string.pay_q1ser_100501208)),
	Q1SER_100501209(PayCode.CODE_100501209 ,TextManager.getTextToMultiLanguage(R.string.pay_q1ser_100501209)),
	Q1SER_100501210(PayCode.CODE_100501210 ,TextManager.getTextToMultiLanguage(R.string.pay_q1ser_100501210)),
	Q1SER_100501211(PayCode.CODE_100501211 ,TextManager.getTextToMultiLanguage(R.string.pay_q1ser_100501211)),
	Q1SER_100501212(PayCode.CODE_100501212 ,TextManager.getTextToMultiLanguage(R.string.pay_q1ser_100501212)),
	Q1SER_100501213(PayCode.CODE_100501213 ,TextManager.getTextToMultiLanguage(R.string.pay_q1ser_100501213)),
	Q1SER_100501301(PayCode.CODE_100501301 ,TextManager.getTextToMultiLanguage(R.string.pay_q1ser_100501301)),
	Q1SER_100501302(PayCode.CODE_100501302 ,TextManager.getTextToMultiLanguage(R.string.pay_q1ser_100501302)),
	/**
	 * From PAY_SUCCESS to the end of the list, the only constant getServerPayErrorType can return
	 * is PAY_ORDER_ERROR. Callers must name the others directly. This includes PAY_SUCCESS and
	 * PAY_PENDING, which sit in this enum despite its name.
	 */
	PAY_SUCCESS(PayCode.CODE_PAY_SUCCESS ,TextManager.getTextToMultiLanguage(R.string.pay_success)),
	PAY_PENDING(PayCode.CODE_PAY_PENDING ,TextManager.getTextToMultiLanguage(R.string.pay_pending)),
	/**
	 * This is the single fallback of getServerPayErrorType. It is returned when the code string
	 * names no PayCode constant, and also when the PayCode has no case in the switch. Changing its
	 * PayCode or message changes the result for every unrecognised server code.
	 */
	PAY_ORDER_ERROR(PayCode.CODE_PAY_ORDER_ERROR ,TextManager.getTextToMultiLanguage(R.string.pay_order_error)),
	/**
	 * These Q1_ constants follow the same pattern as the rest: the name after Q1_ matches the
	 * PayCode name after CODE_Q1_ and the resource name after pay_q1_.
	 */
	Q1_INIT_CONFIG_ERROR(PayCode.CODE_Q1_INIT_CONFIG_ERROR ,TextManager.getTextToMultiLanguage(R.string.pay_q1_init_config_error)),
	Q1_MODULE_IMPORT_ERROR(PayCode.CODE_Q1_MODULE_IMPORT_ERROR ,TextManager.getTextToMultiLanguage(R.string.pay_q1_module_import_error)),
	Q1_PAYKEY_CONFIG_EMPTY(PayCode.CODE_Q1_PAYKEY_CONFIG_EMPTY ,TextManager.getTextToMultiLanguage(R.string.pay_q1_paykey_config_empty)),
	Q1_FUNC_PARAMETER_EMPTY(PayCode.CODE_Q1_FUNC_PARAMETER_EMPTY ,TextManager.getTextToMultiLanguage(R.string.pay_q1_func_parameter_empty)),
	Q1_FUNC_PARAMETER_ERROR(PayCode.CODE_Q1_FUNC_PARAMETER_ERROR ,TextManager.getTextToMultiLanguage(R.string.pay_q1_func_parameter_error)),
	Q1_CALLS_FREQUENT(PayCode.CODE_Q1_CALLS_FREQUENT ,TextManager.getTextToMultiLanguage(R.string.pay_q1_calls_frequent)),
	Q1_NETWORK_ERROR(PayCode.CODE_Q1_NETWORK_ERROR ,TextManager.getTextToMultiLanguage(R.string.pay_q1_network_error)),
	/**
	 * The GOOGLE_ block starts here. Most entries pair GOOGLE_X with PayCode.CODE_GOOGLE_X and
	 * R.string.pay_google_x, with the exceptions noted on the following entries.
	 */
	GOOGLE_INIT_ERROR(PayCode.CODE_GOOGLE_INIT_ERROR ,TextManager.getTextToMultiLanguage(R.string.pay_google_init_error)),
	GOOGLE_QUERY_PRODUCTS_FAIL(PayCode.CODE_GOOGLE_QUERY_PRODUCTS_FAIL ,TextManager.getTextToMultiLanguage(R.string.pay_google_query_products_fail)),
	GOOGLE_COUNTRY_STATE_EMPTY(PayCode.CODE_GOOGLE_COUNTRY_STATE_EMPTY ,TextManager.getTextToMultiLanguage(R.string.pay_google_country_state_empty)),
	GOOGLE_PAY_FAIL(PayCode.CODE_GOOGLE_PAY_FAIL ,TextManager.getTextToMultiLanguage(R.string.pay_google_pay_fail)),
	GOOGLE_PAY_CANCEL(PayCode.CODE_GOOGLE_PAY_CANCEL ,TextManager.getTextToMultiLanguage(R.string.pay_google_pay_cancel)),
	GOOGLE_SERVICE_DISCONNECTED(PayCode.CODE_GOOGLE_SERVICE_DISCONNECTED ,TextManager.getTextToMultiLanguage(R.string.pay_google_service_disconnected)),
	/**
	 * Unlike its neighbours, this constant's PayCode name has no GOOGLE in it: it is
	 * CODE_SERVICE_UNAVAILABLE. A rename on either side has to keep this pairing by hand.
	 */
	GOOGLE_SERVICE_UNAVAILABLE(PayCode.CODE_SERVICE_UNAVAILABLE ,TextManager.getTextToMultiLanguage(R.string.pay_google_service_unavailable)),
	GOOGLE_BILLING_UNAVAILABLE(PayCode.CODE_GOOGLE_BILLING_UNAVAILABLE ,TextManager.getTextToMultiLanguage(R.string.pay_google_billing_unavailable)),
	GOOGLE_ERROR(PayCode.CODE_GOOGLE_ERROR ,TextManager.getTextToMultiLanguage(R.string.pay_google_error)),
	GOOGLE_ITEM_ALREADY_OWNED(PayCode.CODE_GOOGLE_ITEM_ALREADY_OWNED ,TextManager.getTextToMultiLanguage(R.string.pay_google_item_already_owned)),
	GOOGLE_ITEM_NOT_OWNED(PayCode.CODE_GOOGLE_ITEM_NOT_OWNED ,TextManager.getTextToMultiLanguage(R.string.pay_google_item_not_owned)),
	GOOGLE_FEATURE_NOT_SUPPORTED(PayCode.CODE_GOOGLE_FEATURE_NOT_SUPPORTED ,TextManager.getTextToMultiLanguage(R.string.pay_google_feature_not_supported)),
	GOOGLE_ITEM_UNAVAILABLE(PayCode.CODE_GOOGLE_ITEM_UNAVAILABLE ,TextManager.getTextToMultiLanguage(R.string.pay_google_item_unavailable)),
	GOOGLE_DEVELOPER_ERROR(PayCode.CODE_GOOGLE_DEVELOPER_ERROR ,TextManager.getTextToMultiLanguage(R.string.pay_google_developer_error)),
	/**
	 * The three GOOGLE_DEVELOPER_ entries that end in PENDING, SIGN and DETAILS use PayCode names
	 * without the CODE_ prefix. A lookup that prepends CODE_, as getServerPayErrorType does,
	 * therefore cannot reach these PayCode constants by their names.
	 */
	GOOGLE_DEVELOPER_PENDING_ERROR(PayCode.GOOGLE_DEVELOPER_PENDING_ERROR ,TextManager.getTextToMultiLanguage(R.string.pay_google_developer_pending_error)),
	GOOGLE_DEVELOPER_SIGN_ERROR(PayCode.GOOGLE_DEVELOPER_SIGN_ERROR ,TextManager.getTextToMultiLanguage(R.string.pay_google_developer_sign_error)),
	GOOGLE_DEVELOPER_DETAILS_ERROR(PayCode.GOOGLE_DEVELOPER_DETAILS_ERROR ,TextManager.getTextToMultiLanguage(R.string.pay_google_developer_details_error)),
	GOOGLE_NETWORK_ERROR(PayCode.CODE_GOOGLE_NETWORK_ERROR ,TextManager.getTextToMultiLanguage(R.string.pay_google_network_error)),
	/**
	 * The AMAZON_ entries cover init, cancel, fail and network. They appear in a different order
	 * from the later store blocks, which has no effect because nothing here depends on ordinals.
	 */
	AMAZON_INIT_ERROR(PayCode.CODE_AMAZON_INIT_ERROR ,TextManager.getTextToMultiLanguage(R.string.pay_amazon_init_error)),
	AMAZON_PAY_CANCEL(PayCode.CODE_AMAZON_PAY_CANCEL ,TextManager.getTextToMultiLanguage(R.string.pay_amazon_pay_cancel)),
	AMAZON_PAY_FAIL(PayCode.CODE_AMAZON_PAY_FAIL ,TextManager.getTextToMultiLanguage(R.string.pay_amazon_pay_fail)),
	AMAZON_NETWORK_ERROR(PayCode.CODE_AMAZON_NETWORK_ERROR ,TextManager.getTextToMultiLanguage(R.string.pay_amazon_network_error)),
	/**
	 * The HUAWEI_ block goes beyond the init, fail, cancel and network set with extra store
	 * states. It includes ownership, consumption, region, agreement and login states, each with
	 * its own PayCode and resource.
	 */
	HUAWEI_INIT_ERROR(PayCode.CODE_HUAWEI_INIT_ERROR ,TextManager.getTextToMultiLanguage(R.string.pay_huawei_init_error)),
	HUAWEI_QUERY_PRODUCTS_FAIL(PayCode.CODE_HUAWEI_QUERY_PRODUCTS_FAIL ,TextManager.getTextToMultiLanguage(R.string.pay_huawei_query_products_fail)),
	HUAWEI_STATE_IAP_NOT_ACTIVATED(PayCode.CODE_HUAWEI_STATE_IAP_NOT_ACTIVATED ,TextManager.getTextToMultiLanguage(R.string.pay_huawei_state_iap_not_activated)),
	HUAWEI_STATE_PRODUCT_INVALID(PayCode.CODE_HUAWEI_STATE_PRODUCT_INVALID ,TextManager.getTextToMultiLanguage(R.string.pay_huawei_state_product_invalid)),
	HUAWEI_STATE_PMS_TYPE_NOT_MATCH(PayCode.CODE_HUAWEI_STATE_PMS_TYPE_NOT_MATCH ,TextManager.getTextToMultiLanguage(R.string.pay_huawei_state_pms_type_not_match)),
	HUAWEI_STATE_PRODUCT_COUNTRY_NOT_SUPPORTED(PayCode.CODE_HUAWEI_STATE_PRODUCT_COUNTRY_NOT_SUPPORTED ,TextManager.getTextToMultiLanguage(R.string.pay_huawei_state_product_country_not_supported)),
	HUAWEI_PAY_FAIL(PayCode.CODE_HUAWEI_PAY_FAIL ,TextManager.getTextToMultiLanguage(R.string.pay_huawei_pay_fail)),
	HUAWEI_PAY_CANCEL(PayCode.CODE_HUAWEI_PAY_CANCEL ,TextManager.getTextToMultiLanguage(R.string.pay_huawei_pay_cancel)),
	HUAWEI_STATE_PARAM_ERROR(PayCode.CODE_HUAWEI_STATE_PARAM_ERROR ,TextManager.getTextToMultiLanguage(R.string.pay_huawei_state_param_error)),
	HUAWEI_STATE_CALLS_FREQUENT(PayCode.CODE_HUAWEI_STATE_CALLS_FREQUENT ,TextManager.getTextToMultiLanguage(R.string.pay_huawei_state_calls_frequent)),
	HUAWEI_VR_UNINSTALL_ERROR(PayCode.CODE_HUAWEI_VR_UNINSTALL_ERROR ,TextManager.getTextToMultiLanguage(R.string.pay_huawei_vr_uninstall_error)),
	HUAWEI_HWID_NOT_LOGIN(PayCode.CODE_HUAWEI_HWID_NOT_LOGIN ,TextManager.getTextToMultiLanguage(R.string.pay_huawei_hwid_not_login)),
	HUAWEI_PRODUCT_OWNED(PayCode.CODE_HUAWEI_PRODUCT_OWNED ,TextManager.getTextToMultiLanguage(R.string.pay_huawei_product_owned)),
	HUAWEI_PRODUCT_NOT_OWNED(PayCode.CODE_HUAWEI_PRODUCT_NOT_OWNED ,TextManager.getTextToMultiLanguage(R.string.pay_huawei_product_not_owned)),
	HUAWEI_PRODUCT_CONSUMED(PayCode.CODE_HUAWEI_PRODUCT_CONSUMED ,TextManager.getTextToMultiLanguage(R.string.pay_huawei_product_consumed)),
	HUAWEI_ACCOUNT_AREA_NOT_SUPPORTED(PayCode.CODE_HUAWEI_ACCOUNT_AREA_NOT_SUPPORTED ,TextManager.getTextToMultiLanguage(R.string.pay_huawei_account_area_not_supported)),
	HUAWEI_NOT_ACCEPT_AGREEMENT(PayCode.CODE_HUAWEI_NOT_ACCEPT_AGREEMENT ,TextManager.getTextToMultiLanguage(R.string.pay_huawei_not_accept_agreement)),
	HUAWEI_HIGH_RISK_OPERATIONS(PayCode.CODE_HUAWEI_HIGH_RISK_OPERATIONS ,TextManager.getTextToMultiLanguage(R.string.pay_huawei_high_risk_operations)),
	HUAWEI_STATE_ENTRUSTED_PAYMENT_UNSUPPORTED(PayCode.CODE_HUAWEI_STATE_ENTRUSTED_PAYMENT_UNSUPPORTED ,TextManager.getTextToMultiLanguage(R.string.pay_huawei_state_entrusted_payment_unsupported)),
	HUAWEI_NETWORK_ERROR(PayCode.CODE_HUAWEI_NETWORK_ERROR ,TextManager.getTextToMultiLanguage(R.string.pay_huawei_network_error)),
	/**
	 * The AW, TW, TW3, THREEGUN, YUENAN, SH, SN and XSOLLA blocks each have exactly four entries:
	 * INIT_ERROR, PAY_FAIL, PAY_CANCEL and NETWORK_ERROR. CATAPPULT has the same four.
	 */
	AW_INIT_ERROR(PayCode.CODE_AW_INIT_ERROR ,TextManager.getTextToMultiLanguage(R.string.pay_aw_init_error)),
	AW_PAY_FAIL(PayCode.CODE_AW_PAY_FAIL ,TextManager.getTextToMultiLanguage(R.string.pay_aw_pay_fail)),
	AW_PAY_CANCEL(PayCode.CODE_AW_PAY_CANCEL ,TextManager.getTextToMultiLanguage(R.string.pay_aw_pay_cancel)),
	AW_NETWORK_ERROR(PayCode.CODE_AW_NETWORK_ERROR ,TextManager.getTextToMultiLanguage(R.string.pay_aw_network_error)),
	TW_INIT_ERROR(PayCode.CODE_TW_INIT_ERROR ,TextManager.getTextToMultiLanguage(R.string.pay_tw_init_error)),
	TW_PAY_FAIL(PayCode.CODE_TW_PAY_FAIL ,TextManager.getTextToMultiLanguage(R.string.pay_tw_pay_fail)),
	TW_PAY_CANCEL(PayCode.CODE_TW_PAY_CANCEL ,TextManager.getTextToMultiLanguage(R.string.pay_tw_pay_cancel)),
	TW_NETWORK_ERROR(PayCode.CODE_TW_NETWORK_ERROR ,TextManager.getTextToMultiLanguage(R.string.pay_tw_network_error)),
	CATAPPULT_INIT_ERROR(PayCode.CODE_CATAPPULT_INIT_ERROR ,TextManager.getTextToMultiLanguage(R.string.pay_catappult_init_error)),
	CATAPPULT_PAY_FAIL(PayCode.CODE_CATAPPULT_PAY_FAIL ,TextManager.getTextToMultiLanguage(R.string.pay_catappult_pay_fail)),
	CATAPPULT_PAY_CANCEL(PayCode.CODE_CATAPPULT_PAY_CANCEL ,TextManager.getTextToMultiLanguage(R.string.pay_catappult_pay_cancel)),
	CATAPPULT_NETWORK_ERROR(PayCode.CODE_CATAPPULT_NETWORK_ERROR ,TextManager.getTextToMultiLanguage(R.string.pay_catappult_network_error)),
	/**
	 * The ONESTORE_ block is the longest store group. Each entry still follows the rule that
	 * ONESTORE_X pairs with CODE_ONESTORE_X and pay_onestore_x, spellings included.
	 */
	ONESTORE_INIT_ERROR(PayCode.CODE_ONESTORE_INIT_ERROR ,TextManager.getTextToMultiLanguage(R.string.pay_onestore_init_error)),
	ONESTORE_PAY_FAIL(PayCode.CODE_ONESTORE_PAY_FAIL ,TextManager.getTextToMultiLanguage(R.string.pay_onestore_pay_fail)),
	ONESTORE_PAY_CANCEL(PayCode.CODE_ONESTORE_PAY_CANCEL ,TextManager.getTextToMultiLanguage(R.string.pay_onestore_pay_cancel)),
	ONESTORE_SERVICE_UNAVAILABLE(PayCode.CODE_ONESTORE_SERVICE_UNAVAILABLE ,TextManager.getTextToMultiLanguage(R.string.pay_onestore_service_unavailable)),
	ONESTORE_BILLING_UNAVAILABLE(PayCode.CODE_ONESTORE_BILLING_UNAVAILABLE ,TextManager.getTextToMultiLanguage(R.string.pay_onestore_billing_unavailable)),
	ONESTORE_ITEM_UNAVAILABLE(PayCode.CODE_ONESTORE_ITEM_UNAVAILABLE ,TextManager.getTextToMultiLanguage(R.string.pay_onestore_item_unavailable)),
	ONESTORE_DEVELOPER_ERROR(PayCode.CODE_ONESTORE_DEVELOPER_ERROR ,TextManager.getTextToMultiLanguage(R.string.pay_onestore_developer_error)),
	ONESTORE_ERROR(PayCode.CODE_ONESTORE_ERROR ,TextManager.getTextToMultiLanguage(R.string.pay_onestore_error)),
	ONESTORE_ITEM_ALREADY_OWNED(PayCode.CODE_ONESTORE_ITEM_ALREADY_OWNED ,TextManager.getTextToMultiLanguage(R.string.pay_onestore_item_already_owned)),
	ONESTORE_ITEM_NOT_OWNED(PayCode.CODE_ONESTORE_ITEM_NOT_OWNED ,TextManager.getTextToMultiLanguage(R.string.pay_onestore_item_not_owned)),
	ONESTORE_FAIL(PayCode.CODE_ONESTORE_FAIL ,TextManager.getTextToMultiLanguage(R.string.pay_onestore_fail)),
	ONESTORE_NEED_LOGIN(PayCode.CODE_ONESTORE_NEED_LOGIN ,TextManager.getTextToMultiLanguage(R.string.pay_onestore_need_login)),
	ONESTORE_NEED_UPDATE(PayCode.CODE_ONESTORE_NEED_UPDATE ,TextManager.getTextToMultiLanguage(R.string.pay_onestore_need_update)),
	ONESTORE_SECURITY_ERROR(PayCode.CODE_ONESTORE_SECURITY_ERROR ,TextManager.getTextToMultiLanguage(R.string.pay_onestore_security_error)),
	ONESTORE_BLOCKED_APP(PayCode.CODE_ONESTORE_BLOCKED_APP ,TextManager.getTextToMultiLanguage(R.string.pay_onestore_blocked_app)),
	ONESTORE_NOT_SUPPORT_SANDBOX(PayCode.CODE_ONESTORE_NOT_SUPPORT_SANDBOX ,TextManager.getTextToMultiLanguage(R.string.pay_onestore_not_support_sandbox)),
	ONESTORE_DATA_PARSING(PayCode.CODE_ONESTORE_DATA_PARSING ,TextManager.getTextToMultiLanguage(R.string.pay_onestore_data_parsing)),
	ONESTORE_SIGNATURE_VERIFICATION(PayCode.CODE_ONESTORE_SIGNATURE_VERIFICATION ,TextManager.getTextToMultiLanguage(R.string.pay_onestore_signature_verification)),
	ONESTORE_ILLEGAL_ARGUMENT(PayCode.CODE_ONESTORE_ILLEGAL_ARGUMENT ,TextManager.getTextToMultiLanguage(R.string.pay_onestore_illegal_argument)),
	ONESTORE_UNDEFINED_CODE(PayCode.CODE_ONESTORE_UNDEFINED_CODE ,TextManager.getTextToMultiLanguage(R.string.pay_onestore_undefined_code)),
	ONESTORE_SIGNATURE_NOT_VALIDATION(PayCode.CODE_ONESTORE_SIGNATURE_NOT_VALIDATION ,TextManager.getTextToMultiLanguage(R.string.pay_onestore_signature_not_validation)),
	ONESTORE_UPDATE_OR_INSTALL(PayCode.CODE_ONESTORE_UPDATE_OR_INSTALL ,TextManager.getTextToMultiLanguage(R.string.pay_onestore_update_or_install)),
	ONESTORE_SERVICE_DISCONNECTED(PayCode.CODE_ONESTORE_SERVICE_DISCONNECTED ,TextManager.getTextToMultiLanguage(R.string.pay_onestore_service_disconnected)),
	ONESTORE_FEATURE_NOT_SUPPORTED(PayCode.CODE_ONESTORE_FEATURE_NOT_SUPPORTED ,TextManager.getTextToMultiLanguage(R.string.pay_onestore_feature_not_supported)),
	ONESTORE_SERVICE_TIMEOUT(PayCode.CODE_ONESTORE_SERVICE_TIMEOUT ,TextManager.getTextToMultiLanguage(R.string.pay_onestore_service_timeout)),
	ONESTORE_CLIENT_NOT_ENABLED(PayCode.CODE_ONESTORE_CLIENT_NOT_ENABLED ,TextManager.getTextToMultiLanguage(R.string.pay_onestore_client_not_enabled)),
	ONESTORE_EMERGENY_ERROR(PayCode.CODE_ONESTORE_EMERGENY_ERROR ,TextManager.getTextToMultiLanguage(R.string.pay_onestore_emergeny_error)),
	ONESTORE_NETWORK_ERROR(PayCode.CODE_ONESTORE_NETWORK_ERROR ,TextManager.getTextToMultiLanguage(R.string.pay_onestore_network_error)),
	TW3_INIT_ERROR(PayCode.CODE_TW3_INIT_ERROR ,TextManager.getTextToMultiLanguage(R.string.pay_tw3_init_error)),
	TW3_PAY_FAIL(PayCode.CODE_TW3_PAY_FAIL ,TextManager.getTextToMultiLanguage(R.string.pay_tw3_pay_fail)),
	TW3_PAY_CANCEL(PayCode.CODE_TW3_PAY_CANCEL ,TextManager.getTextToMultiLanguage(R.string.pay_tw3_pay_cancel)),
	TW3_NETWORK_ERROR(PayCode.CODE_TW3_NETWORK_ERROR ,TextManager.getTextToMultiLanguage(R.string.pay_tw3_network_error)),
	THREEGUN_INIT_ERROR(PayCode.CODE_THREEGUN_INIT_ERROR ,TextManager.getTextToMultiLanguage(R.string.pay_threegun_init_error)),
	THREEGUN_PAY_FAIL(PayCode.CODE_THREEGUN_PAY_FAIL ,TextManager.getTextToMultiLanguage(R.string.pay_threegun_pay_fail)),
	THREEGUN_PAY_CANCEL(PayCode.CODE_THREEGUN_PAY_CANCEL ,TextManager.getTextToMultiLanguage(R.string.pay_threegun_pay_cancel)),
	THREEGUN_NETWORK_ERROR(PayCode.CODE_THREEGUN_NETWORK_ERROR ,TextManager.getTextToMultiLanguage(R.string.pay_threegun_network_error)),
	YUENAN_INIT_ERROR(PayCode.CODE_YUENAN_INIT_ERROR ,TextManager.getTextToMultiLanguage(R.string.pay_yuenan_init_error)),
	YUENAN_PAY_FAIL(PayCode.CODE_YUENAN_PAY_FAIL ,TextManager.getTextToMultiLanguage(R.string.pay_yuenan_pay_fail)),
	YUENAN_PAY_CANCEL(PayCode.CODE_YUENAN_PAY_CANCEL ,TextManager.getTextToMultiLanguage(R.string.pay_yuenan_pay_cancel)),
	YUENAN_NETWORK_ERROR(PayCode.CODE_YUENAN_NETWORK_ERROR ,TextManager.getTextToMultiLanguage(R.string.pay_yuenan_network_error)),
	SH_INIT_ERROR(PayCode.CODE_SH_INIT_ERROR ,TextManager.getTextToMultiLanguage(R.string.pay_sh_init_error)),
	SH_PAY_FAIL(PayCode.CODE_SH_PAY_FAIL ,TextManager.getTextToMultiLanguage(R.string.pay_sh_pay_fail)),
	SH_PAY_CANCEL(PayCode.CODE_SH_PAY_CANCEL ,TextManager.getTextToMultiLanguage(R.string.pay_sh_pay_cancel)),
	SH_NETWORK_ERROR(PayCode.CODE_SH_NETWORK_ERROR ,TextManager.getTextToMultiLanguage(R.string.pay_sh_network_error)),
	SN_INIT_ERROR(PayCode.CODE_SN_INIT_ERROR ,TextManager.getTextToMultiLanguage(R.string.pay_sn_init_error)),
	SN_PAY_FAIL(PayCode.CODE_SN_PAY_FAIL ,TextManager.getTextToMultiLanguage(R.string.pay_sn_pay_fail)),
	SN_PAY_CANCEL(PayCode.CODE_SN_PAY_CANCEL ,TextManager.getTextToMultiLanguage(R.string.pay_sn_pay_cancel)),
	SN_NETWORK_ERROR(PayCode.CODE_SN_NETWORK_ERROR ,TextManager.getTextToMultiLanguage(R.string.pay_sn_network_error)),
	/**
	 * Besides init, pay, cancel and network, the RUSTORE_ block adds states for purchase,
	 * application, user, token and signature. Each has its own PayCode and resource.
	 */
	RUSTORE_INIT_ERROR(PayCode.CODE_RUSTORE_INIT_ERROR ,TextManager.getTextToMultiLanguage(R.string.pay_rustore_init_error)),
	RUSTORE_PAY_FAIL(PayCode.CODE_RUSTORE_PAY_FAIL ,TextManager.getTextToMultiLanguage(R.string.pay_rustore_pay_fail)),
	RUSTORE_PAY_CANCEL(PayCode.CODE_RUSTORE_PAY_CANCEL ,TextManager.getTextToMultiLanguage(R.string.pay_rustore_pay_cancel)),
	RUSTORE_COMMON_ERROR(PayCode.CODE_RUSTORE_COMMON_ERROR ,TextManager.getTextToMultiLanguage(R.string.pay_rustore_common_error)),
	RUSTORE_ALREADY_EXIST(PayCode.CODE_RUSTORE_ALREADY_EXIST ,TextManager.getTextToMultiLanguage(R.string.pay_rustore_already_exist)),
	RUSTORE_NOT_CREATED(PayCode.CODE_RUSTORE_NOT_CREATED ,TextManager.getTextToMultiLanguage(R.string.pay_rustore_not_created)),
	RUSTORE_INVALID_PURCHASE(PayCode.CODE_RUSTORE_INVALID_PURCHASE ,TextManager.getTextToMultiLanguage(R.string.pay_rustore_invalid_purchase)),
	RUSTORE_INVALID_APPID(PayCode.CODE_RUSTORE_INVALID_APPID ,TextManager.getTextToMultiLanguage(R.string.pay_rustore_invalid_appid)),
	RUSTORE_SIGNATURE_ERROR(PayCode.CODE_RUSTORE_SIGNATURE_ERROR ,TextManager.getTextToMultiLanguage(R.string.pay_rustore_signature_error)),
	RUSTORE_TOKEN_ERROR(PayCode.CODE_RUSTORE_TOKEN_ERROR ,TextManager.getTextToMultiLanguage(R.string.pay_rustore_token_error)),
	RUSTORE_INVALID_CARD(PayCode.CODE_RUSTORE_INVALID_CARD ,TextManager.getTextToMultiLanguage(R.string.pay_rustore_invalid_card)),
	RUSTORE_NOT_SCHEME(PayCode.CODE_RUSTORE_NOT_SCHEME ,TextManager.getTextToMultiLanguage(R.string.pay_rustore_not_scheme)),
	RUSTORE_PURCHASE_ERROR(PayCode.CODE_RUSTORE_PURCHASE_ERROR ,TextManager.getTextToMultiLanguage(R.string.pay_rustore_purchase_error)),
	RUSTORE_NOT_INSTALLED(PayCode.CODE_RUSTORE_NOT_INSTALLED ,TextManager.getTextToMultiLanguage(R.string.pay_rustore_not_installed)),
	RUSTORE_OUT_DATED(PayCode.CODE_RUSTORE_OUT_DATED ,TextManager.getTextToMultiLanguage(R.string.pay_rustore_out_dated)),
	RUSTORE_USER_UNAUTHORIZED(PayCode.CODE_RUSTORE_USER_UNAUTHORIZED ,TextManager.getTextToMultiLanguage(R.string.pay_rustore_user_unauthorized)),
	RUSTORE_APPLICATION_BANNED(PayCode.CODE_RUSTORE_APPLICATION_BANNED ,TextManager.getTextToMultiLanguage(R.string.pay_rustore_application_banned)),
	RUSTORE_USER_BANNED(PayCode.CODE_RUSTORE_USER_BANNED ,TextManager.getTextToMultiLanguage(R.string.pay_rustore_user_banned)),
	RUSTORE_NETWORK_ERROR(PayCode.CODE_RUSTORE_NETWORK_ERROR ,TextManager.getTextToMultiLanguage(R.string.pay_rustore_network_error)),
	XSOLLA_INIT_ERROR(PayCode.CODE_XSOLLA_INIT_ERROR ,TextManager.getTextToMultiLanguage(R.string.pay_xsolla_init_error)),
	XSOLLA_PAY_FAIL(PayCode.CODE_XSOLLA_PAY_FAIL ,TextManager.getTextToMultiLanguage(R.string.pay_xsolla_pay_fail)),
	XSOLLA_PAY_CANCEL(PayCode.CODE_XSOLLA_PAY_CANCEL ,TextManager.getTextToMultiLanguage(R.string.pay_xsolla_pay_cancel)),
	XSOLLA_NETWORK_ERROR(PayCode.CODE_XSOLLA_NETWORK_ERROR ,TextManager.getTextToMultiLanguage(R.string.pay_xsolla_network_error)),
	/**
	 * This semicolon ends the constant list and is required because fields and methods follow.
	 * Java accepts the trailing comma on the entry above it. New constants go above this line.
	 */
	;

	/**
	 * This is set once per constant by the constructor, and nothing else in the enum writes it.
	 * getCode reads it, and because it is always a PayCode enum constant it is never null there.
	 */
	private PayCode payCode;
	/**
	 * This holds the object returned by TextManager.getTextToMultiLanguage when the constant was
	 * built. It is kept as is and not looked up again on each access.
	 */
	private MultiLanguage multiLanguage;

	/**
	 * Java runs this constructor once per constant while PayErrorType initializes. So every
	 * TextManager.getTextToMultiLanguage call in the list above happens when the enum is first
	 * touched, not when a message is needed. If any of those calls throws, class initialization
	 * fails with ExceptionInInitializerError and the enum cannot be used afterwards.
	 */
	PayErrorType(PayCode payCode, MultiLanguage multiLanguage) {
		this.payCode = payCode;
		this.multiLanguage = multiLanguage;
	}

	/**
	 * This returns the same MultiLanguage instance on every call. Whatever TextManager produced at
	 * enum initialization is what every caller sees.
	 */
	public MultiLanguage getMultiLanguage(){
		return multiLanguage;
	}

	/**
	 * The code string comes from the PayCode, not from this constant's name. For example,
	 * GOOGLE_SERVICE_UNAVAILABLE reports whatever CODE_SERVICE_UNAVAILABLE.getCode() returns.
	 */
	public String getCode(){
		return payCode.getCode();
	}

	// Maps a server error code to its constant; unknown codes fall back to PAY_ORDER_ERROR
	public static PayErrorType getServerPayErrorType(String code){
		PayCode codeType = null;
		try{
			// The match is by exact, case-sensitive enum name. For example, "100501203" becomes
			// "CODE_100501203" and later gives Q1SER_100501203. A padded string such as "
			// 100501203" makes valueOf throw IllegalArgumentException. So does null, because the
			// concatenation turns it into "CODE_null".
			codeType = PayCode.valueOf("CODE_" + code);
		}catch(Exception e){
			// The warning includes the raw code string, so the logs keep the unmatched value. The
			// method then returns the fallback without reaching the switch.
			Q1Logger.w(code + "未定义枚举");
			// The early return means the switch only ever sees a PayCode that valueOf actually
			// resolved. That is why codeType cannot be null when the switch runs.
			return PAY_ORDER_ERROR;
		}
		// This switch on a PayCode enum only works because codeType is non-null at this point.
		// Java would throw NullPointerException on a null enum value. Each case returns at once,
		// so no case falls through into the next.
		switch (codeType){
			// Each case maps CODE_n to Q1SER_n, so the switch mirrors the Q1SER_ block line for
			// line. Keep the two lists in step when adding or removing a server code.
			case CODE_100501101:
				return Q1SER_100501101;
			case CODE_100501102:
				return Q1SER_100501102;
			case CODE_100501103:
				return Q1SER_100501103;
			case CODE_100501104:
				return Q1SER_100501104;
			case CODE_100501105:
				return Q1SER_100501105;
			case CODE_100501106:
				return Q1SER_100501106;
			case CODE_100501107:
				return Q1SER_100501107;
			// The cases go straight from 100501107 to 100501109. A server code of "100501108"
			// either fails valueOf or lands on the final return, depending on whether PayCode
			// defines that name. In both cases the result is PAY_ORDER_ERROR.
			case CODE_100501109:
				return Q1SER_100501109;
			// The 1002xx cases run from 100501201 to 100501213 with no gaps, matching the thirteen
			// Q1SER_1005012xx constants.
			case CODE_100501201:
				return Q1SER_100501201;
			case CODE_100501202:
				return Q1SER_100501202;
			case CODE_100501203:
				return Q1SER_100501203;
			case CODE_100501204:
				return Q1SER_100501204;
			case CODE_100501205:
				return Q1SER_100501205;
			case CODE_100501206:
				return Q1SER_100501206;
			case CODE_100501207:
				return Q1SER_100501207;
			case CODE_100501208:
				return Q1SER_100501208;
			case CODE_100501209:
				return Q1SER_100501209;
			case CODE_100501210:
				return Q1SER_100501210;
			case CODE_100501211:
				return Q1SER_100501211;
			case CODE_100501212:
				return Q1SER_100501212;
			case CODE_100501213:
				return Q1SER_100501213;
			// The last two cases cover the 1003xx codes. Any server code beyond 100501302 needs a
			// new case here to get its own constant.
			case CODE_100501301:
				return Q1SER_100501301;
			case CODE_100501302:
				return Q1SER_100501302;
		}
		// This line is reached when valueOf succeeds but no case matches. In that path, unlike the
		// catch branch, nothing is logged. For example, the code "PAY_SUCCESS" resolves to
		// CODE_PAY_SUCCESS, finds no case and returns PAY_ORDER_ERROR, not PAY_SUCCESS. The same
		// holds for "GOOGLE_PAY_FAIL" or any other non-server PayCode name.
		return PAY_ORDER_ERROR;
	}
}
