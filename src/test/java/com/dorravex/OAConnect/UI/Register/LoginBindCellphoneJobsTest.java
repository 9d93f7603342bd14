/*
 * Tests the screen that binds a phone number to a WeChat sign-in the server has no account for.
 * unboundWechat builds the intent extras, thirdPartyLogin posts the same objects straight to the
 * server to read its status, and bindWithCode drives the SMS-code-and-bind steps. The first test
 * covers a missing phone, a wrong code, a successful bind and login, a repeat sign-in that
 * resolves to the same archive, and a second WeChat identity refused the same phone. The second
 * test follows an abnormal number to the customer-service screen. StandInServers must be running,
 * and a user label must be stored before any intent is built.
 */
package com.dorravex.OAConnect.UI.Register;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.dorravex.OAConnect.Data.LoginType;
import com.dorravex.OAConnect.Data.config.ServerConfig;
import com.dorravex.OAConnect.Manager.bll.label.UserLabelManager;
import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.main.MainActivity;
import com.dorravex.OAConnect.Util.DensityUtil;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.testsupport.StandInServers;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static com.dorravex.OAConnect.testsupport.Screens.open;
import static com.dorravex.OAConnect.testsupport.Screens.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Binding a phone to a WeChat account the server does not know yet (NormalLoginFragment's 001017 status 1), against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginBindCellphoneJobsTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandInServers.start();
    }

    @Before
    public void firstStartChoseALabel() {
        // unboundWechat copies the stored levels into attrs, so levels 1 and 11 are saved before
        // each test builds its intent.
        UserLabelManager.saveLevels(1, 11);
    }

    /** The intent NormalLoginFragment builds from its loginAttrs/loginDomains for a WeChat sign-in (platform 1). */
    static Intent unboundWechat(String openid, String nickname) {
        // attrs carries platform 1, the label levels, and device and location fields; info holds
        // the WeChat profile and is nested under domains.
        JsonObject attrs = new JsonObject(), info = new JsonObject(), domains = new JsonObject();
        attrs.addProperty("platform", 1);
        attrs.addProperty("level1", UserLabelManager.loadUserLabel().getLevel1());
        attrs.addProperty("level2", UserLabelManager.loadUserLabel().getLevel2());
        String[] rest = {"imei", DensityUtil.getImei(), "longitude", "113.66", "latitude", "34.76", "desc", "河南省郑州市金水区",
                "province", "河南省", "city", "郑州市", "district", "金水区", "os", DensityUtil.getOs(),
                "osRelease", DensityUtil.getOsRelease(), "deviceModel", DensityUtil.getDeviceModel()};
        // rest is a flat key/value array added in pairs, so it must keep an even length or rest[i
        // + 1] goes out of bounds.
        for (int i = 0; i < rest.length; i += 2) attrs.addProperty(rest[i], rest[i + 1]);
        info.addProperty("openid", openid);
        // The unionid and avatar address derive from openid, so each openid gives a distinct but
        // repeatable identity.
        info.addProperty("unionid", "union-" + openid);
        info.addProperty("nickname", nickname);
        info.addProperty("sex", 1);
        info.addProperty("headimgurl", "http://wx.example/" + openid + ".png");
        domains.add("info", info);
        // Both objects travel as JSON strings under attrsObj and domainsObj, which thirdPartyLogin
        // later parses back.
        return new Intent(RuntimeEnvironment.getApplication(), LoginBindCellphoneActivity.class)
                .putExtra("attrsObj", attrs.toString()).putExtra("domainsObj", domains.toString());
    }

    /** The fragment's third-party login 001017 with that intent's objects; returns the server's attrs. */
    static JsonObject thirdPartyLogin(Intent wechat) throws Exception {
        JsonParser p = new JsonParser();
        // Wraps the re-parsed objects in a 001017 request and encodes it with StringUtil.encode;
        // the reply is decoded the same way and only its attrs are returned.
        String body = StringUtil.encode(ResponseParser.buildRequest("001017", 1, (JsonObject) p.parse(wechat.getStringExtra("attrsObj")),
                (JsonObject) p.parse(wechat.getStringExtra("domainsObj"))).toString());
        // Posts to ZNT_SERVICES_URL with a null media type; try-with-resources closes the
        // response.
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(ServerConfig.ZNT_SERVICES_URL).post(RequestBody.create(null, body)).build()).execute()) {
            return ResponseParser.parseResponse(StringUtil.decode(r.body().string())).attrs;
        }
    }

    /** Types the phone, asks for the SMS code and types the one the stand-in "sent", then clicks "bind". */
    static void bindWithCode(LoginBindCellphoneActivity bind, String phone) throws Exception {
        ((EditText) bind.findViewById(R.id.et_cellphone_number)).setText(phone);
        // Clearing toasts first keeps the wait below from matching a success toast left from an
        // earlier request.
        ShadowToast.reset();
        bind.findViewById(R.id.bt_sms_verification_code).performClick();
        until(() -> "发送成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The send button stays disabled during the countdown, so a second request cannot be sent
        // at once.
        assertFalse(bind.findViewById(R.id.bt_sms_verification_code).isEnabled()); // counting down
        ((EditText) bind.findViewById(R.id.et_sms_verification_code)).setText(StandInServers.smsCode(phone));
        bind.findViewById(R.id.bt_bind_cellphone).performClick();
    }

    @Test
    public void unboundWechatAccountBindsAPhoneBySmsCodeAndLogsIn() throws Exception {
        Intent wechat = unboundWechat("wx-open-a", "微信阿明");
        assertEquals(1, thirdPartyLogin(wechat).get("status").getAsInt()); // what makes the fragment open the screen
        // The screen is built straight from the intent whose 001017 answer was status 1.
        LoginBindCellphoneActivity bind = Robolectric.buildActivity(LoginBindCellphoneActivity.class, wechat).setup().get();
        bind.findViewById(R.id.bt_sms_verification_code).performClick(); // no phone yet
        assertEquals(bind.getString(R.string.login_bind_cellphone_input_number_warning), ShadowToast.getTextOfLatestToast());

        ((EditText) bind.findViewById(R.id.et_cellphone_number)).setText("13900000031");
        bind.findViewById(R.id.bt_sms_verification_code).performClick();
        until(() -> "发送成功！".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) bind.findViewById(R.id.et_sms_verification_code)).setText("000000");
        bind.findViewById(R.id.bt_bind_cellphone).performClick();
        // The wrong-code toast follows the server's answer, so it is polled for rather than read
        // right after the click.
        until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(bind.findViewById(R.id.bt_bind_cellphone).isEnabled()); // the user may try again
        assertFalse(bind.isLogin());

        ((EditText) bind.findViewById(R.id.et_sms_verification_code)).setText(StandInServers.smsCode("13900000031"));
        bind.findViewById(R.id.bt_bind_cellphone).performClick();
        // The correct code finishes the bind screen, which opens MainActivity; the stored login
        // config then has WX type and the WeChat nickname.
        until(bind::isFinishing);
        MainActivity main = open(bind, MainActivity.class);
        assertEquals("home", main.getIntent().getStringExtra("source"));
        LoginConfig stored = LoginConfigStore.loadLoginConfig();
        assertEquals(LoginType.WX, stored.getLoginType());
        assertEquals("微信阿明", stored.getNickname()); // the new account takes the WeChat profile
        assertTrue(main.isLogin());
        // the server keeps the binding: the next WeChat sign-in logs straight in as that account
        JsonObject again = thirdPartyLogin(wechat);
        assertEquals(2, again.get("status").getAsInt());
        // The repeat sign-in's archiveId equals the stored one, so the binding resolves to the
        // account just created.
        assertEquals(stored.getArchiveId(), again.get("archiveId").getAsString());

        // another WeChat account cannot take the same phone
        LoginBindCellphoneActivity other = Robolectric.buildActivity(LoginBindCellphoneActivity.class, unboundWechat("wx-open-b", "微信阿亮")).setup().get();
        // A second openid with the already-bound number ends on the already-bound warning, and the
        // screen stays open.
        bindWithCode(other, "13900000031");
        until(() -> other.getString(R.string.login_bind_cellphone_already_bind_warning).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(other.isFinishing());
    }

    @Test
    public void abnormalPhoneOpensTheCustomerServiceScreen() throws Exception {
        LoginBindCellphoneActivity bind = Robolectric.buildActivity(LoginBindCellphoneActivity.class, unboundWechat("wx-open-c", "微信阿花")).setup().get();
        bindWithCode(bind, "17000000031"); // the stand-in answers -1 for virtual-operator numbers
        until(bind.findViewById(R.id.bt_bind_cellphone)::isEnabled); // answered
        // Instead of a login, the answer for this number opens LoginBindCellphoneAbnormalActivity,
        // and the user stays logged out.
        LoginBindCellphoneAbnormalActivity abnormal = open(bind, LoginBindCellphoneAbnormalActivity.class);
        assertFalse(bind.isLogin());
        abnormal.findViewById(R.id.bt_login_bind_cellphone_contact_customer_service).performClick();
        // The customer-service button only starts an ACTION_DIAL intent; the test checks its
        // action and tel URI from the recorded intent, without dialing.
        Intent dial = shadowOf(abnormal).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:4001234567"), dial.getData());
    }
}
