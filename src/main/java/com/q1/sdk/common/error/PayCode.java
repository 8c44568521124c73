/*
 * Defines the payment error codes as enum constants, each holding a code string that callers read
 * through getCode(). Two shapes appear: nine-digit codes for order verification and purchase
 * results, which are returned as written, and five-digit codes that getCode() widens to nine by
 * adding the prefix 1105, which equals CODE_OS followed by CODE_PAY_MODULE. In the five-digit
 * form, the first two digits match a CODE_PLATFORM_ channel value, the third matches a CODE_TYPE_
 * category value, and the last two number the case. For example, 07404 reads as channel 07,
 * category 4, case 04. PAY_SUCCESS is a separate public string, and no constant carries it as its
 * code.
 */
package com.q1.sdk.common.error;

/**
 * 支付错误码
 */
public enum PayCode {

    /**************************************购买校验相关码*****************************************************/
    /**
     * 校验时，没有验证到任何订单跟游戏订单有关联上
     */
    CODE_100501101("100501101"),
    /**
     * 校验时，没有找到游戏订单相关信息
     */
    CODE_100501102("100501102"),
    /**
     * 游戏订单为次要中间状态，一般为已创建，支付中。
     */
    CODE_100501103("100501103"),
    /**
     * 游戏订单为终态，已成功。
     */
    CODE_100501104("100501104"),
    /**
     * 游戏订单为终态，已失败。
     */
    CODE_100501105("100501105"),
    /**
     * 游戏订单为终态，关闭。
     */
    CODE_100501106("100501106"),
    /**
     * 游戏订单未知错误。
     */
    CODE_100501107("100501107"),
    /**
     * 订单查询接口失败。
     */
    CODE_100501109("100501109"),
    /**
     * 游戏订单为die的关闭状态（由renew接口返回）
     */
    CODE_100501201("100501201"),
    /**
     * 用户取消支付
     */
    CODE_100501202("100501202"),
    /**
     * 此支付渠道订单已关闭。
     */
    CODE_100501203("100501203"),
    /**
     * 此支付渠道订单为次要中间状态，支付中、待处理、处理中
     */
    CODE_100501204("100501204"),
    /**
     * 此支付渠道订单已成功
     */
    CODE_100501205("100501205"),
    /**
     * 此支付渠道订单已失败
     */
    CODE_100501206("100501206"),
    /**
     * 此支付渠道订单已失败，无需回调到游戏
     */
    CODE_100501207("100501207"),
    /**
     * 此支付渠道订单已成功
     */
    CODE_100501208("100501208"),
    /**
     * 此支付渠道订单为未知错误
     */
    CODE_100501209("100501209"),
    /**
     * 游戏订单为已退款或拒付或退货
     */
    CODE_100501210("100501210"),
    /**
     * 游戏订单为die的按钮锁定
     */
    CODE_100501211("100501211"),
    /**
     * 该订单异常关闭
     */
    CODE_100501212("100501212"),
    /**
     * 该订单非当前用户订单 (disable 目前这类型场景有Google Huawei Twitter Amazon的补单校验)
     */
    CODE_100501213("100501213"),
    /**
     * 该订单ok，但为非消耗型商品，在requestPurchase的时候会返回110500003此支付渠道订单已失败，完全是为了处理channel_not_owned场景
     */
    CODE_100501301("100501301"),
    /**
     * 该订单已成功，游戏服未收到回调，在requestPurchase的时候会返回110500003 完全是为了处理make_up场景
     */
    CODE_100501302("100501302"),
    /**
     * 支付成功
     */
    CODE_PAY_SUCCESS("110500001"),
    /**
     * 支付挂起
     */
    CODE_PAY_PENDING("110500002"),
    /**
     * 支付订单失败
     */
    CODE_PAY_ORDER_ERROR("110500003"),

    /**************************************配置相关码*****************************************************/
    /**
     * sdk初始化错误
     */
    CODE_Q1_INIT_CONFIG_ERROR("01101"),
    /**
     * 找不到支付模块对应嵌入包
     */
    CODE_Q1_MODULE_IMPORT_ERROR("01102"),
    /**
     * 支付key配置为空
     */
    CODE_Q1_PAYKEY_CONFIG_EMPTY("01103"),

    /**************************************功能参数相关码*****************************************************/
    /**
     * function错误参数:Param 错误
     */
    CODE_Q1_FUNC_PARAMETER_EMPTY("01201"),
    /**
     * function错误参数:Callback的部分参数为空
     */
    CODE_Q1_FUNC_PARAMETER_ERROR("01202"),

    /**************************************调用频繁*****************************************************/
    /**
     * 未校验购买前禁止再次下单
     */
    CODE_Q1_CALLS_FREQUENT("01401"),

    /**************************************网络相关*****************************************************/
    /**
     * 订单查询接口失败
     */
    CODE_Q1_NETWORK_ERROR("01501"),

    /**************************************Google相关码*****************************************************/
    /**
     * google的相关配置错误,如billing的lib库未引入
     */
    CODE_GOOGLE_INIT_ERROR("02101"),
    /**
     * ProductDetails查询失败
     */
    CODE_GOOGLE_QUERY_PRODUCTS_FAIL("02102"),
    /**
     * BillingConfig 国家或州无效
     */
    CODE_GOOGLE_COUNTRY_STATE_EMPTY("02201"),
    /**
     * 支付的通用错误
     */
    CODE_GOOGLE_PAY_FAIL("02401"),
    /**
     * 用户取消支付
     */
    CODE_GOOGLE_PAY_CANCEL("02402"),
    /**
     * google service连接断掉
     */
    CODE_GOOGLE_SERVICE_DISCONNECTED("02403"),
    /**
     * 用户网络挂掉
     */
    CODE_SERVICE_UNAVAILABLE("02404"),
    /**
     * 用户设备不支持google支付
     */
    CODE_GOOGLE_BILLING_UNAVAILABLE("02405"),
    /**
     * 支付过程的内部错误
     */
    CODE_GOOGLE_ERROR("02406"),
    /**
     * 产品已消耗
     */
    CODE_GOOGLE_ITEM_ALREADY_OWNED("02407"),
    /**
     * 产品无法刷出，（发现也是google退款时，易出现此类型）
     */
    CODE_GOOGLE_ITEM_NOT_OWNED("02408"),
    /**
     * 功能类型（FeatureType）不支持
     */
    CODE_GOOGLE_FEATURE_NOT_SUPPORTED("02409"),
    /**
     * 项不可用/无效（没发现怎么触发）
     */
    CODE_GOOGLE_ITEM_UNAVAILABLE("02410"),
    /**
     * 私钥或商品ID或订阅ID无效（没发现怎么触发）
     */
    CODE_GOOGLE_DEVELOPER_ERROR("02411"),
    /**
     * 该订单处于挂起
     */
    GOOGLE_DEVELOPER_PENDING_ERROR("02412"),
    /**
     * 订单验签失败，一般是服务端做了校验
     */
    GOOGLE_DEVELOPER_SIGN_ERROR("02413"),
    /**
     * 该订单的详细信息异常
     */
    GOOGLE_DEVELOPER_DETAILS_ERROR("02414"),
    /**
     * google订单查询接口失败
     */
    CODE_GOOGLE_NETWORK_ERROR("02501"),

    /**************************************Amazon相关码*****************************************************/
    /**
     * amazon的相关配置错误,如支付lib库未引入
     */
    CODE_AMAZON_INIT_ERROR("06101"),
    /**
     * Amazon 支付失败
     */
    CODE_AMAZON_PAY_FAIL("06401"),
    /**
     * 用户取消支付
     */
    CODE_AMAZON_PAY_CANCEL("06402"),
    /**
     * 用原amazon订单查询接口失败
     */
    CODE_AMAZON_NETWORK_ERROR("06501"),

    /**************************************Huawei相关码*****************************************************/
    /**
     * huawei的相关配置错误,如支付lib库未引入,或者loadProducts等未调用就支付
     */
    CODE_HUAWEI_INIT_ERROR("07101"),
    /**
     * 查找queryProducts失败
     */
    CODE_HUAWEI_QUERY_PRODUCTS_FAIL("07102"),
    /**
     * 查询IAP服务不可用状态码,没2.0没激活
     */
    CODE_HUAWEI_STATE_IAP_NOT_ACTIVATED("07103"),
    /**
     * 返回结果中的产品无法展示或已下架
     */
    CODE_HUAWEI_STATE_PRODUCT_INVALID("07104"),
    /**
     * PMS类型不匹配（目前只支持消耗型和非消耗型）
     */
    CODE_HUAWEI_STATE_PMS_TYPE_NOT_MATCH("07105"),
    /**
     * 产品发行的国家或地区的价格收费货币不是中国人民币
     */
    CODE_HUAWEI_STATE_PRODUCT_COUNTRY_NOT_SUPPORTED("07106"),
    /**
     * Huawei 支付失败
     */
    CODE_HUAWEI_PAY_FAIL("07401"),
    /**
     * 用户取消支付
     */
    CODE_HUAWEI_PAY_CANCEL("07402"),
    /**
     * 传入参数无效，如未调用initiateBuyRequest API就支付
     */
    CODE_HUAWEI_STATE_PARAM_ERROR("07403"),
    /**
     * 调用方法的频率过高
     */
    CODE_HUAWEI_STATE_CALLS_FREQUENT("07404"),
    /**
     * 华为支付界面缺失情况，如无法正常访问，建议用户到应用市场下载华为HMS Core」
     */
    CODE_HUAWEI_VR_UNINSTALL_ERROR("07405"),
    /**
     * 用户无登录华为信息（用户无法选择）;恢复之前没购买的场景会触发
     */
    CODE_HUAWEI_HWID_NOT_LOGIN("07406"),
    /**
     * 该产品已购买
     */
    CODE_HUAWEI_PRODUCT_OWNED("07407"),
    /**
     * 该产品未购买（消耗型）
     */
    CODE_HUAWEI_PRODUCT_NOT_OWNED("07408"),
    /**
     * 消耗型付费订单已消耗（很少情况 先用非消耗兼容 属于渠道未消耗的，让做补单流程）
     */
    CODE_HUAWEI_PRODUCT_CONSUMED("07409"),
    /**
     * 华为帐号所在地区不支持，只允许中国大陆与港澳台地区
     */
    CODE_HUAWEI_ACCOUNT_AREA_NOT_SUPPORTED("07410"),
    /**
     * 未接受IAP的用户隐私协议
     */
    CODE_HUAWEI_NOT_ACCEPT_AGREEMENT("07411"),
    /**
     * 检测到有高风险操作，中断代扣，需要用户自己去华为订阅页面操作
     */
    CODE_HUAWEI_HIGH_RISK_OPERATIONS("07412"),
    /**
     * 不支持代扣商品
     */
    CODE_HUAWEI_STATE_ENTRUSTED_PAYMENT_UNSUPPORTED("07413"),
    /**
     * huawei订单查询接口失败
     */
    CODE_HUAWEI_NETWORK_ERROR("07501"),

    /**************************************AW相关码*****************************************************/
    /**
     * AW的相关配置错误,如支付lib库未引入
     */
    CODE_AW_INIT_ERROR("08101"),
    /**
     * Aw 支付失败，对应初始化失败的情况，startPayment返回false的情况
     */
    CODE_AW_PAY_FAIL("08401"),
    /**
     * 用户取消支付
     */
    CODE_AW_PAY_CANCEL("08402"),
    /**
     * aw支付回调解析数据失败
     */
    CODE_AW_NETWORK_ERROR("08501"),

    /**************************************TW相关码*****************************************************/
    /**
     * TW的相关配置错误,如支付lib库未引入
     */
    CODE_TW_INIT_ERROR("09101"),
    /**
     * twitter 支付失败
     */
    CODE_TW_PAY_FAIL("09401"),
    /**
     * 用户取消支付
     */
    CODE_TW_PAY_CANCEL("09402"),
    /**
     * twitter支付回调失败
     */
    CODE_TW_NETWORK_ERROR("09501"),

    /**************************************Catappult相关码*****************************************************/
    /**
     * Catappult的相关配置错误,如支付lib库未引入
     */
    CODE_CATAPPULT_INIT_ERROR("27101"),
    /**
     * Catappult 支付失败
     */
    CODE_CATAPPULT_PAY_FAIL("27401"),
    /**
     * 用户取消支付
     */
    CODE_CATAPPULT_PAY_CANCEL("27402"),
    /**
     * Catappult支付回调解析数据失败
     */
    CODE_CATAPPULT_NETWORK_ERROR("27501"),

    /**************************************Onestore相关码*****************************************************/
    /**
     * onestore的相关配置错误,如支付lib库未引入
     */
    CODE_ONESTORE_INIT_ERROR("28101"),
    /**
     * onestore 支付失败
     */
    CODE_ONESTORE_PAY_FAIL("28401"),
    /**
     * 用户取消支付
     */
    CODE_ONESTORE_PAY_CANCEL("28402"),
    /**
     * 网络无法连接，或 Google 服务器繁忙
     */
    CODE_ONESTORE_SERVICE_UNAVAILABLE("28403"),
    /**
     * onestore版本和对应客户端不匹配
     */
    CODE_ONESTORE_BILLING_UNAVAILABLE("28404"),
    /**
     * 用户内容不存在，或者Google 服务器由于某种原因不支持此类购买
     */
    CODE_ONESTORE_ITEM_UNAVAILABLE("28405"),
    /**
     * 向应用内计费 API 提供的参数有误，或者应用的配置不正确,如非法参数,版本号错误或者product id不存在等
     */
    CODE_ONESTORE_DEVELOPER_ERROR("28406"),
    /**
     * 客户端和服务器端版本不匹配
     */
    CODE_ONESTORE_ERROR("28407"),
    /**
     * 重复付费
     */
    CODE_ONESTORE_ITEM_ALREADY_OWNED("28408"),
    /**
     * 为成功付款
     */
    CODE_ONESTORE_ITEM_NOT_OWNED("28409"),
    /**
     * 交易不成功
     */
    CODE_ONESTORE_FAIL("28410"),
    /**
     * 登录失败: 未登录, 没有购买内容，或者没有选择
     */
    CODE_ONESTORE_NEED_LOGIN("28411"),
    /**
     * 需要更新
     */
    CODE_ONESTORE_NEED_UPDATE("28412"),
    /**
     * 安全问题
     */
    CODE_ONESTORE_SECURITY_ERROR("28413"),
    /**
     * 关闭应用程序
     */
    CODE_ONESTORE_BLOCKED_APP("28414"),
    /**
     * 不支持测试购买
     */
    CODE_ONESTORE_NOT_SUPPORT_SANDBOX("28415"),
    /**
     * 数据分析失败
     */
    CODE_ONESTORE_DATA_PARSING("28416"),
    /**
     * 签名验证失败
     */
    CODE_ONESTORE_SIGNATURE_VERIFICATION("28417"),
    /**
     * 非法论点
     */
    CODE_ONESTORE_ILLEGAL_ARGUMENT("28418"),
    /**
     * 未定义代码
     */
    CODE_ONESTORE_UNDEFINED_CODE("28419"),
    /**
     * 签名验证失败
     */
    CODE_ONESTORE_SIGNATURE_NOT_VALIDATION("28420"),
    /**
     * ONE store 升级或者未安装
     */
    CODE_ONESTORE_UPDATE_OR_INSTALL("28421"),
    /**
     * 呼叫断开。 可再次连接
     */
    CODE_ONESTORE_SERVICE_DISCONNECTED("28422"),
    /**
     * 功能类型（FeatureType）不支持
     */
    CODE_ONESTORE_FEATURE_NOT_SUPPORTED("28423"),
    /**
     * 服务超时
     */
    CODE_ONESTORE_SERVICE_TIMEOUT("28424"),
    /**
     * 客户端不受请求应用程序的支持
     */
    CODE_ONESTORE_CLIENT_NOT_ENABLED("28425"),
    /**
     * 服务端紧急或服务请求拒绝
     */
    CODE_ONESTORE_EMERGENY_ERROR("28426"),
    /**
     * onestore订单查询接口失败
     */
    CODE_ONESTORE_NETWORK_ERROR("28501"),

    /**************************************TW3相关码*****************************************************/
    /**
     * tw3的相关配置错误,如支付lib库未引入
     */
    CODE_TW3_INIT_ERROR("29101"),
    /**
     * tw3 支付失败
     */
    CODE_TW3_PAY_FAIL("29401"),
    /**
     * 用户取消支付
     */
    CODE_TW3_PAY_CANCEL("29402"),
    /**
     * tw3支付回调解析数据失败
     */
    CODE_TW3_NETWORK_ERROR("29501"),

    /**************************************threegun相关码*****************************************************/
    /**
     * threegun的相关配置错误,如支付lib库未引入
     */
    CODE_THREEGUN_INIT_ERROR("30101"),
    /**
     * threegun 支付失败
     */
    CODE_THREEGUN_PAY_FAIL("30401"),
    /**
     * 用户取消支付
     */
    CODE_THREEGUN_PAY_CANCEL("30402"),
    /**
     * threegun支付回调解析数据失败
     */
    CODE_THREEGUN_NETWORK_ERROR("30501"),

    /**************************************YuenAn相关码*****************************************************/
    /**
     * YuenAn的相关配置错误,如支付lib库未引入
     */
    CODE_YUENAN_INIT_ERROR("31101"),
    /**
     * YuenAn 支付失败
     */
    CODE_YUENAN_PAY_FAIL("31401"),
    /**
     * 用户取消支付
     */
    CODE_YUENAN_PAY_CANCEL("31402"),
    /**
     * YuenAn支付回调解析数据失败
     */
    CODE_YUENAN_NETWORK_ERROR("31501"),

    /**************************************SH相关码*****************************************************/
    /**
     * SHPAY的相关配置错误,如支付lib库未引入
     */
    CODE_SH_INIT_ERROR("32101"),
    /**
     * SHPAY 支付失败
     */
    CODE_SH_PAY_FAIL("32401"),
    /**
     * 用户取消支付
     */
    CODE_SH_PAY_CANCEL("32402"),
    /**
     * SHPAY支付回调解析数据失败
     */
    CODE_SH_NETWORK_ERROR("32501"),

    /**************************************SN相关码*****************************************************/
    /**
     * SNPAY的相关配置错误,如支付lib库未引入
     */
    CODE_SN_INIT_ERROR("33101"),
    /**
     * SNPAY 支付失败
     */
    CODE_SN_PAY_FAIL("33401"),
    /**
     * 用户取消支付
     */
    CODE_SN_PAY_CANCEL("33402"),
    /**
     * SNPAY支付回调解析数据失败
     */
    CODE_SN_NETWORK_ERROR("33501"),

    /**************************************Rustore相关码*****************************************************/
    /**
     * 可以为功能初始化代码
     */
    CODE_RUSTORE_INIT_ERROR("36101"),
    /**
     * 可以是一般性故障
     */
    CODE_RUSTORE_PAY_FAIL("36401"),
    /**
     * 用户取消支付
     */
    CODE_RUSTORE_PAY_CANCEL("36402"),
    /**
     * 未知的RuStoreException子类
     */
    CODE_RUSTORE_COMMON_ERROR("36403"),
    /**
     * 服务已经启动
     */
    CODE_RUSTORE_ALREADY_EXIST("36404"),
    /**
     * 服务尚未启动
     */
    CODE_RUSTORE_NOT_CREATED("36405"),
    /**
     * 无效的购买
     */
    CODE_RUSTORE_INVALID_PURCHASE("36406"),
    /**
     * 无效的应用 ID
     */
    CODE_RUSTORE_INVALID_APPID("36407"),
    /**
     * 应用和RuStore签名不匹配
     */
    CODE_RUSTORE_SIGNATURE_ERROR("36408"),
    /**
     * 令牌意外过期或注销
     */
    CODE_RUSTORE_TOKEN_ERROR("36409"),
    /**
     * 无效的卡
     */
    CODE_RUSTORE_INVALID_CARD("36410"),
    /**
     * 找不到包含此 URI 计划的应用
     */
    CODE_RUSTORE_NOT_SCHEME("36411"),
    /**
     * RuStore 包含错误
     */
    CODE_RUSTORE_PURCHASE_ERROR("36412"),
    /**
     * 设备上未安装或禁用应用程序
     */
    CODE_RUSTORE_NOT_INSTALLED("36413"),
    /**
     * 用户授权已过期
     */
    CODE_RUSTORE_OUT_DATED("36414"),
    /**
     * 用户尚未通过身份验证
     */
    CODE_RUSTORE_USER_UNAUTHORIZED("36415"),
    /**
     * 应用被服务器阻止
     */
    CODE_RUSTORE_APPLICATION_BANNED("36416"),
    /**
     * 用户被服务器阻止
     */
    CODE_RUSTORE_USER_BANNED("36417"),
    /**
     * 未知错误
     */
    CODE_RUSTORE_NETWORK_ERROR("36501"),

    /**************************************Xsolla相关码*****************************************************/
    /**
     * Xsolla的相关配置错误,如支付lib库未引入
     */
    CODE_XSOLLA_INIT_ERROR("37101"),
    /**
     * Xsolla 支付失败
     */
    CODE_XSOLLA_PAY_FAIL("37401"),
    /**
     * 用户取消支付
     */
    CODE_XSOLLA_PAY_CANCEL("37402"),
    /**
     * Xsolla订单查询接口失败
     */
    CODE_XSOLLA_NETWORK_ERROR("37501");

    /**
     * 正常支付
     */
    public static final String PAY_SUCCESS = "0";
    /**
     * Q1服务端返回
     */
    private static final String CODE_OS = "11";
    /**
     * 支付模块
     */
    private static final String CODE_PAY_MODULE = "05";
    /**
     * 购买逻辑相关
     */
    private static final String CODE_PLATFORM_BC = "01";
    /**
     * google渠道
     */
    private static final String CODE_PLATFORM_GOOGLE = "02";
    /**
     * facebook渠道(预留)
     */
    private static final String CODE_PLATFORM_FACEBOOK = "03";
    /**
     * twitter渠道(预留)
     */
    private static final String CODE_PLATFORM_TWITTER = "04";
    /**
     * amazon渠道
     */
    private static final String CODE_PLATFORM_AMAZON = "06";
    /**
     * huawei渠道
     */
    private static final String CODE_PLATFORM_HUAWEI = "07";
    /**
     * aw渠道
     */
    private static final String CODE_PLATFORM_AW = "08";
    /**
     * TW渠道
     */
    private static final String CODE_PLATFORM_TW = "09";
    /**
     * Catappult渠道
     */
    private static final String CODE_PLATFORM_CATAPPULT = "27";
    /**
     * OneStore渠道
     */
    private static final String CODE_PLATFORM_ONESTORE = "28";
    /**
     * TW3渠道
     */
    private static final String CODE_PLATFORM_TW3 = "29";
    /**
     * threegun渠道
     */
    private static final String CODE_PLATFORM_THREEGUN = "30";
    /**
     * YuenAn渠道
     */
    private static final String CODE_PLATFORM_YUENAN = "31";
    /**
     * SH渠道
     */
    private static final String CODE_PLATFORM_SH = "32";
    /**
     * SN渠道
     */
    private static final String CODE_PLATFORM_SN = "33";
    /**
     * Xsolla渠道
     */
    private static final String CODE_PLATFORM_XSOLLA = "37";
    /**
     * Rustore渠道
     */
    private static final String CODE_PLATFORM_RUSTORE = "36";
    /**
     * 配置错误
     */
    private static final String CODE_TYPE_CONFIG = "1";
    /**
     * 参数错误
     */
    private static final String CODE_TYPE_PARAMETER = "2";
    /**
     * 收到三方返回
     */
    private static final String CODE_TYPE_THIRD_SERVICE = "3";
    /**
     * 三方回调
     */
    private static final String CODE_TYPE_THIRD_CALLBACK = "4";
    /**
     * 网络相关
     */
    private static final String CODE_TYPE_NETWORK = "5";
    /**
     * Either a complete nine-character code or a five-character short code that getCode() widens.
     */
    private String code;

    /**
     * Runs once for each constant when the enum class is initialized and stores its literal
     * unchanged. No length check or padding happens here, so a code of any other length would be
     * kept as given, and only getCode() decides how it is reported. Every constant above passes a
     * non-null literal of five or nine digits, which getCode() depends on because it calls
     * length() on the stored value.
     */
    PayCode(String code) {
        // The field is not final, but within this enum only this constructor assigns it. Each
        // constant's raw code is therefore fixed once the class is initialized, and getCode()
        // derives the same result from it on every call.
        this.code = code;
    }

    /**
     * 不足9位的码补上"1105"前缀
     */
    public String getCode() {
        // Widening is applied on each call rather than stored, so the raw field keeps the short
        // form. A five-character code such as CODE_GOOGLE_PAY_CANCEL's 02402 fails the length test
        // and becomes 110502402, while CODE_PAY_SUCCESS's 110500001 already has nine characters
        // and comes back unchanged. Nine-digit codes are never re-prefixed, so the verification
        // codes starting with 1005, such as 100501213, keep that start instead of 1105. Any code
        // shorter than nine characters, not only five, gets the prefix, so a four-character code
        // would yield just eight characters.
        return code.length() >= 9 ? code : "1105" + code;
    }


}
