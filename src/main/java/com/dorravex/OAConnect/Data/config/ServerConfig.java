/*
 * Holds server endpoints, network timeouts and six-digit response codes as static constants. Eight
 * values can be overridden by a Java system property named after the constant: CHAT_BASE_URL,
 * XMPP_PORT, XMPP_HOST, ZNT_SERVICES_URL, QINIU_UPLOAD_HOST, QINIU_STATUS_URL, PHONE_UPLOAD_URL
 * and BATCH_IMAGE_UPLOAD_URL. These eight, and AUTHENTICATION_URL and CHECKIN_VIEW_URL built from
 * CHAT_BASE_URL, are read once when the class initializes, so the properties must be set before it
 * is first touched. The other URLs are fixed literals, and isAuthErrorCode checks a response code
 * against the first six codes.
 */
package com.dorravex.OAConnect.Data.config;

/**
 * 服务器域名 配置文件
 */
public class ServerConfig {

    public static final String DEFAULT_EMPTY = "";
    /*
     * The addresses the jobs use are settings: a Java system property named after the constant, the given
     * address by default (tests and the start command point them at the stand-in server on 127.0.0.1).
     */
    public static final String CHAT_BASE_URL = System.getProperty("CHAT_BASE_URL", "https://chat.company.example");
    /**
     * A fixed literal, unlike XMPP_HOST, which can be overridden.
     */
    public static final String IM_HOST = "im.company.example";
    /**
     * Concatenated at class initialization from CHAT_BASE_URL, which is declared above and so
     * already read. The result is the property value followed by /a/authentication.x; a value
     * ending in a slash gives a double slash, because nothing trims it.
     */
    public static final String AUTHENTICATION_URL = CHAT_BASE_URL + "/a/authentication.x";
    /**
     * Integer.getInteger returns 5222 when the property is missing or cannot be decoded. It parses
     * with Integer.decode, so "0x1466" is read as hex (5222), and a leading zero, as in "012",
     * means octal 10.
     */
    public static final int XMPP_PORT = Integer.getInteger("XMPP_PORT", 5222); // 端口号
    /**
     * Host ChatConnection connects to; the XMPP domain (service name) stays im.example.
     */
    public static final String XMPP_HOST = System.getProperty("XMPP_HOST", "im.example");
    /**
     * Can be overridden like CHAT_BASE_URL but is independent of it: setting CHAT_BASE_URL alone
     * leaves this at its default.
     */
    public static final String ZNT_SERVICES_URL = System.getProperty("ZNT_SERVICES_URL", "https://chat.company.example/zntServices.action");
    /**
     * This URL and the ones down to QINIU_BASE_URL are fixed literals. Some share the host of
     * CHAT_BASE_URL's default, yet none follows an override of that property.
     */
    public static final String FORUM_BY_ROOM_URL = "https://chat.company.example/forum/getForumByRoomId.action"; // 论坛信息
    public static final String APP_AGREEMENT_URL = "https://chat.company.example/agreement/getAppAgreement.action"; // 服务协议和隐私权协议
    public static final String ADVISE_URL = "https://chat.company.example/advise/adviseAction.action"; // 问题反馈
    public static final String USER_HELP_LIST_URL = "https://chat.company.example/userHelp/getUserHelpList.action"; // 帮助中心
    public static final String PHONE_UPDATE_DESC_URL = "https://chat.company.example/team/phoneUpdateDesc.action"; // 更新日志
    public static final String HONOR_URL = "https://chat.company.example/activity/honor.action"; //显示徽章
    public static final String PERSONAL_URL = "http://portal.company.example/personal.html";
    public static final String CHANGE_PHONE_URL = "https://m.company.example/user/changePhone"; //更改绑定手机
    public static final String QINIU_BASE_URL = "https://cdn.company.example/";
    /** Qiniu upload host; empty = the SDK's automatic zone. */
    public static final String QINIU_UPLOAD_HOST = System.getProperty("QINIU_UPLOAD_HOST", "");
    /**
     * Read from a property of the same name, like QINIU_UPLOAD_HOST, and fixed once the class has
     * initialized.
     */
    public static final String QINIU_STATUS_URL = System.getProperty("QINIU_STATUS_URL", "https://api.qiniu.com/status/get/prefop");

    // 网络连接超时最大时间
    public static final int LONG_TIMEOUT = 60 * 1000;    // 60s
    /**
     * Timeouts are in milliseconds, so 20 * 1000 is 20,000 ms; all are ints far from overflow.
     */
    public static final int MEDIUM_TIMEOUT = 20 * 1000;  // 20s
    public static final int SHORT_TIMEOUT = 5 * 1000;    // 5s
    /**
     * 160 * 1000 gives 160,000 ms, the longest timeout here.
     */
    public static final int UPLOAD_TIMEOUT = 160 * 1000;    // 160s
    /**
     * SHORT_TIMEOUT_B, LONG_TIMEOUT_B and MEDIUM_TIMEOUT_B repeat the values of their unsuffixed
     * counterparts as separate constants, so editing one leaves the other unchanged.
     */
    public static final int SHORT_TIMEOUT_B = 5 * 1000;    // 5s
    public static final int LONG_TIMEOUT_B = 60 * 1000;    // 60s
    public static final int MEDIUM_TIMEOUT_B = 20 * 1000;  // 20s

    /**
     * Response codes are strings compared with equals, so leading zeros count: "1002" does not
     * match RCODE_001002. The first six codes, RCODE_001002 through RCODE_001008, are exactly the
     * set isAuthErrorCode accepts, so adding a code to that group means editing that method too.
     */
    public static final String RCODE_001002 = "001002";
    public static final String RCODE_001020 = "001020";
    public static final String RCODE_001018 = "001018";
    public static final String RCODE_001017 = "001017";
    public static final String RCODE_001005 = "001005";
    public static final String RCODE_001008 = "001008";

    public static final String RCODE_003002 = "003002";
    public static final String RCODE_003003 = "003003";

    public static final String RCODE_006004 = "006004";
    public static final String RCODE_007003 = "007003";
    public static final String RCODE_007010 = "007010";

    public static final String RCODE_007004 = "007004";

    public static final String RCODE_006001 = "006001";
    public static final String RCODE_006002 = "006002";
    public static final String RCODE_006003 = "006003";
    public static final String RCODE_006005 = "006005";
    public static final String RCODE_001007 = "001007";

    public static final String RCODE_001006 = "001006";

    public static final String RCODE_002010 = "002010";
    public static final String RCODE_002014 = "002014";
    public static final String RCODE_002012 = "002012";
    public static final String RCODE_002013 = "002013";
    public static final String RCODE_002011 = "002011";
    public static final String RCODE_007006 = "007006";

    public static final String RCODE_001001 = "001001";
    public static final String RCODE_001003 = "001003";
    public static final String RCODE_001015 = "001015";
    public static final String RCODE_002009 = "002009";
    public static final String RCODE_002023 = "002023";
    public static final String RCODE_020010 = "020010";
    public static final String RCODE_001012 = "001012";
    public static final String RCODE_002017 = "002017";

    public static final String RCODE_013001 = "013001";
    public static final String RCODE_014001 = "014001";
    public static final String RCODE_014002 = "014002";

    public static final String RCODE_002020 = "002020";
    public static final String RCODE_002022 = "002022";
    public static final String RCODE_002021 = "002021";
    public static final String RCODE_111111 = "111111";
    public static final String RCODE_015002 = "015002";
    public static final String RCODE_015003 = "015003";
    public static final String RCODE_015004 = "015004";
    public static final String RCODE_015005 = "015005";
    public static final String RCODE_015006 = "015006";

    public static final String RCODE_016001 = "016001";
    public static final String RCODE_017001 = "017001";
    public static final String RCODE_016002 = "016002";

    public static final String RCODE_016003 = "016003";

    public static final String RCODE_002025 = "002025";
    public static final String RCODE_020001 = "020001";
    public static final String RCODE_020002 = "020002";
    public static final String RCODE_020003 = "020003";
    public static final String RCODE_024002 = "024002";
    public static final String RCODE_020004 = "020004";
    public static final String RCODE_020008 = "020008";
    public static final String RCODE_024006 = "024006";
    public static final String RCODE_024005 = "024005";
    public static final String RCODE_024003 = "024003";
    public static final String RCODE_024004 = "024004";

    public static final String RCODE_023001 = "023001";

    public static final String RCODE_021001 = "021001";
    public static final String RCODE_022001 = "022001";

    public static final String RCODE_021002 = "021002";

    public static final String RCODE_020006 = "020006";
    public static final String RCODE_020005 = "020005";
    public static final String RCODE_020007 = "020007";
    public static final String RCODE_028001 = "028001";
    public static final String RCODE_007011 = "007011";

    public static final String RCODE_010002 = "010002";
    /**
     * RCODE_025008_B and RCODE_025008_C below hold this same string, so equals against any of the
     * three gives the same answer.
     */
    public static final String RCODE_025008_A = "025008";

    public static final String RCODE_020009 = "020009";

    public static final String RCODE_026001 = "026001";
    public static final String RCODE_026002 = "026002";
    public static final String RCODE_026003 = "026003";

    public static final String RCODE_007012 = "007012";
    public static final String RCODE_030001 = "030001";

    public static final String RCODE_030002 = "030002";

    public static final String RCODE_030003 = "030003";
    public static final String RCODE_030004 = "030004";
    public static final String RCODE_030005 = "030005";
    public static final String RCODE_030006 = "030006";

    public static final String RCODE_007013 = "007013";

    public static final String RCODE_002002 = "002002";
    public static final String RCODE_002004 = "002004";
    public static final String RCODE_001009 = "001009";
    public static final String RCODE_001014 = "001014";
    public static final String RCODE_004001 = "004001";

    public static final String RCODE_011001 = "011001";
    public static final String RCODE_011002 = "011002";

    public static final String RCODE_003007 = "003007";
    public static final String RCODE_003008 = "003008";
    public static final String RCODE_003006 = "003006";

    public static final String RCODE_002015 = "002015";
    public static final String RCODE_002001 = "002001";
    public static final String RCODE_002005 = "002005";
    public static final String RCODE_002006 = "002006";
    public static final String RCODE_002018 = "002018";

    public static final String RCODE_001013 = "001013";
    public static final String RCODE_002008 = "002008";

    public static final String RCODE_007002 = "007002";
    public static final String RCODE_007009 = "007009";

    public static final String RCODE_002016 = "002016";
    public static final String RCODE_010001 = "010001";

    public static final String RCODE_002007 = "002007";
    public static final String RCODE_008001 = "008001";

    public static final String RCODE_007008 = "007008";
    public static final String RCODE_009002 = "009002";

    public static final String RCODE_009003 = "009003";
    public static final String RCODE_009001 = "009001";
    public static final String RCODE_001004 = "001004";

    public static final String RCODE_110001 = "110001";

    public static final String RCODE_027002 = "027002";
    public static final String RCODE_027003 = "027003";
    public static final String RCODE_006006 = "006006";

    public static final String RCODE_002024 = "002024";
    public static final String RCODE_007014 = "007014";
    public static final String RCODE_007015 = "007015";
    public static final String RCODE_090001 = "090001";
    public static final String RCODE_090002 = "090002";

    public static final String RCODE_050001 = "050001";
    public static final String RCODE_050002 = "050002";
    public static final String RCODE_050003 = "050003";

    public static final String RCODE_050004 = "050004";

    public static final String RCODE_050005 = "050005";
    public static final String RCODE_050006 = "050006";

    public static final String RCODE_060001 = "060001";
    public static final String RCODE_060002 = "060002";

    public static final String RCODE_070001 = "070001";

    public static final String RCODE_080001 = "080001";
    public static final String RCODE_080002 = "080002";
    public static final String RCODE_080004 = "080004";
    public static final String RCODE_080003 = "080003";
    public static final String RCODE_080005 = "080005";

    public static final String RCODE_101001 = "101001";
    public static final String RCODE_003009 = "003009";
    public static final String RCODE_003010 = "003010";
    public static final String RCODE_003011 = "003011";
    public static final String RCODE_101002 = "101002";
    public static final String RCODE_102001 = "102001";
    public static final String RCODE_025008_B = "025008";
    public static final String RCODE_025008_C = "025008";
    public static final String RCODE_027004 = "027004";
    public static final String RCODE_027001 = "027001";

    /**
     * Built from CHAT_BASE_URL at class initialization, so unlike the literal URLs around it, it
     * follows that property's override.
     */
    public static final String CHECKIN_VIEW_URL = CHAT_BASE_URL + "/zhinong/phone/user/checkinView.action"; //签到Action
    public static final String ZJS_PATH_URL = "http://collect.company.example/znt/path";

    public static final boolean ENABLE_FLAG = false;
    public static final String ZNT_BASE_URL = "http://portal.company.example";
    public static final String PROMOTION_URL = "http://m" + (ENABLE_FLAG ? "" : "".replace(".", "")) + ".brand.example/AM/Promotion/index.aspx"; //广告弹窗

    /**
     * PHONE_UPLOAD_URL and the next constant each read their own system property at class
     * initialization and default to the literals shown.
     */
    public static final String PHONE_UPLOAD_URL = System.getProperty("PHONE_UPLOAD_URL", "http://upload.company.example/phoneUploadV2");
    public static final String BATCH_IMAGE_UPLOAD_URL = System.getProperty("BATCH_IMAGE_UPLOAD_URL", "http://upload.company.example/batchImageUpload");

    public static final String IM_DBN_HOST = "im.brand.example";
    public static final String POINTS_MALL_URL = "http://points.company.example/mall/pointsMall"; //积分商场地址
    public static final String MY_POINTS_URL = "http://points.company.example/personalPoints/myPoint"; //我的积分
    /**
     * Ends with an empty query parameter, which a value appended directly fills in.
     */
    public static final String RECOMMEND_URL = "http://media.company.example/tuijian/index.php?hy=";

    public static final String SUPPLY_GOODS_URL = "https://shop.company.example/mob/purchase/apply/supplyGoods.do"; //我要批发
    public static final String VETERINARY_LIST_URL = "http://vet.company.example/app/veterinary/toVeterinaryList.shtml"; //找兽医
    public static final String PRICE_RANK_URL = "http://market.company.example/app/priceRank/index.shtml"; //行情宝
    public static final String WALLET_URL = "https://finance.company.example/app/wallet/index.shtml"; //钱包
    public static final String ADD_SHOP_URL = "https://shop.company.example/mob/shop/addshop"; //去开店
    public static final String GOODS_DETAIL_URL = "https://shop.company.example/mob/goods/detail/126407?fromShopId=1299128"; //我要进货
    public static final String BAO_INDEX_URL = "https://insurance.company.example/app/index";
    public static final String PUBLIC_ACCOUNT_URL = "https://finance.company.example/publicaccount/index.action"; //公众号
    public static final String NXD_HOME_URL = "https://finance.company.example/nfd/app/nxdHome.shtml";
    public static final String OATONG_ICON_URL = "http://files.company.example/public/logo.png";
    public static final String ZNT_URL = " http://home.company.example/";
    public static final String ADD_LOG_URL = "https://log.company.example/nos/order/addLog.do";

    /**
     * COMPONENT_HOST and COMPONENT_NAME are not final and not inlined: any code may reassign them,
     * and every later reader sees the new value.
     */
    public static String COMPONENT_HOST = "component.im.company.example";//配置地址
    public static String COMPONENT_NAME = "component"; //组件项目名称

    /**
     * 判断返回码是否属于认证失败类
     */
    public static boolean isAuthErrorCode(String rcode) {
        // Calling equals on each constant rather than on rcode makes a null argument return false
        // instead of throwing. Matching is exact and stops at the first hit: "001018" returns true
        // after three comparisons, while "001019", or " 001002" with a leading space, returns
        // false after all six.
        return RCODE_001002.equals(rcode) || RCODE_001020.equals(rcode) || RCODE_001018.equals(rcode)
                || RCODE_001017.equals(rcode) || RCODE_001005.equals(rcode) || RCODE_001008.equals(rcode);
    }
}
