/*
 * Groups chat constants: item and source keys, request codes, message type and status numbers, a
 * FileProvider authority and storage folder suffixes, plus two mutable defaults and a screen-ratio
 * string. All but DEFAULT_LIMIT, FLAG_ENABLED and SCREEN_RATIO_TEXT are compile-time constants,
 * which the compiler inlines without initializing this class. Touching one of those three runs the
 * DensityUtil calls.
 */
package com.dorravex.OAConnect.Data.config;

import com.dorravex.OAConnect.Util.DensityUtil;

public class ChatConstants {

    public static final float LAYOUT_SCALE = 0.78f;
    public static final String UNCANCEL_KEY = "uncancel";

    public static final String ITEM_KEY_1 = "i1";
    public static final String ITEM_KEY_2 = "i2";
    public static final String ITEM_KEY_3 = "i3";
    public static final String ITEM_KEY_4 = "i4";
    public static final String ITEM_KEY_5 = "i5";
    public static final String ITEM_KEY_6 = "i6";
    public static final String ITEM_KEY_7 = "i7";
    public static final String ITEM_KEY_8 = "i8";
    public static final String ITEM_KEY_9 = "i9";

    public static final String FROM_KEY = "from";

    public static final String PUBLIC_CARD_SOURCE = "public_card";
    public static final String PERSON_CARD_SOURCE = "person_card";
    public static final String CHAT_COLLECT_SOURCE = "chat_collect";

    public static final int REQUEST_100 = 100;
    public static final int REQUEST_101 = 101;
    public static final int REQUEST_102 = 102;
    public static final int REQUEST_103 = 103;
    public static final int REQUEST_200 = 200;
    public static final int REQUEST_201 = 201;
    public static final int REQUEST_205 = 205;
    public static final int REQUEST_209 = 209;
    public static final int REQUEST_210 = 210;
    public static final int REQUEST_211 = 211;
    public static final int REQUEST_212 = 212;
    public static final int REQUEST_213 = 213;
    public static final int REQUEST_300 = 300;
    public static final int REQUEST_301 = 301;

    public static final String PHONE_KEY = "phone";

    /**
     * FileProvider resolves this string against the android:authorities of a provider declared in
     * the manifest, so the two must match exactly.
     */
    public static final String FILE_PROVIDER_AUTHORITY = "com.nxin.zlw.fileprovider";      // FileProvider 的 authorities

    /**
     * These are the same suffixes AppConfig appends to the external storage directory, so
     * prefixing that root gives AppConfig's directories; a change in one set has to be repeated in
     * the other.
     */
    public static final String ZLW_DIR_PATH = "/nxin/zlw/";
    public static final String DOWNLOAD_DIR_PATH = "/nxin/zlw/download/";
    public static final String MEDIA_DIR_PATH = "/nxin/zlw/media/";
    public static final String VOICE_DIR_PATH = "/nxin/zlw/voice/";
    public static final String IMAGE_DIR_PATH = "/nxin/zlw/image/";
    public static final String VIDEO_DIR_PATH = "/nxin/zlw/video/";
    public static final String FILE_DIR_PATH = "/nxin/zlw/file/";
    public static final String LOG_DIR_PATH = "/nxin/zlw/log/";
    public static final String TEMP_DIR_PATH = "/nxin/zlw/temp/";
    /**
     * By Android convention, the media scanner skips a directory that holds a .nomedia file.
     */
    public static final String TEMP_NO_MEDIA_PATH = "/nxin/zlw/temp/.nomedia";

    public static final int MSG_TYPE_1 = 1;
    public static final int MSG_TYPE_2 = 2;
    public static final int MSG_TYPE_3 = 3;
    public static final int MSG_TYPE_4 = 4;
    public static final int MSG_TYPE_5 = 5;
    public static final int MSG_TYPE_6 = 6;
    public static final int MSG_STATUS_1 = 1;
    public static final int MSG_STATUS_2 = 2;
    public static final int MSG_STATUS_3 = 3;
    public static final int MSG_STATUS_4 = 4;
    public static final int MSG_STATUS_5 = 5;
    public static final int MSG_STATUS_6 = 6;
    public static final int MSG_STATUS_7 = 7;
    public static final int MSG_STATUS_8 = 8;

    public static int DEFAULT_LIMIT = 10;
    public static boolean FLAG_ENABLED = true;
    /**
     * Evaluated once at class initialization. The float cast makes the division fractional: 1920
     * and 1080 give "1.7777778", and a width of 0 gives "Infinity" rather than an exception.
     */
    public static final String SCREEN_RATIO_TEXT = (float) DensityUtil.getScreenHeight() / DensityUtil.getScreenWidth() + "";

}
