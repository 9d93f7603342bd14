/*
 * Checks the request and reply coding the app uses with its server. Requests are built by
 * ResponseParser.buildRequest and wrapped by StringUtil.encode; replies are unwrapped by
 * StringUtil.decode and read by ResponseParser.parseResponse. sent() rebuilds the posted body and
 * decodes it again, so the assertions see the JSON the server reads.
 */
package com.dorravex.OAConnect.net;

import com.dorravex.OAConnect.Manager.chatroom.LoginConfigStore;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.System.jniEncryptInterface;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RequestCodecTest {

    /** What RequestHelper posts, as the server reads it. */
    private static JsonObject sent(String rCode, JsonObject attrs) {
        String body = StringUtil.encode(ResponseParser.buildRequest(rCode, 1, attrs, null).toString());
        // The posted body must be the Base64 form of the JSON.
        assertTrue(StringUtil.isBase64Encoded(body));
        return new JsonParser().parse(StringUtil.decode(body)).getAsJsonObject();
    }

    @Test
    public void requestsAreEncodedAndSignedOnlyWithASession() {
        JsonObject attrs = new JsonObject();
        attrs.addProperty("nickName", "小明");
        // With no login stored, the attrs go out as given and no sign is added.
        JsonObject anonymous = sent("001014", attrs);
        assertEquals("001014", anonymous.get("r").getAsString());
        assertEquals(1, anonymous.get("v").getAsInt());
        assertEquals("小明", anonymous.getAsJsonObject("d").getAsJsonObject("attrs").get("nickName").getAsString());
        assertFalse(anonymous.getAsJsonObject("d").getAsJsonObject("attrs").has("sign"));

        LoginConfig login = new LoginConfig();
        login.setJID("alice@im.example");
        login.setSessionId("tok-1");
        // Once a login with a session id is stored, the next request carries a timestamp and a
        // sign derived from that timestamp and the session id.
        LoginConfigStore.saveLoginConfig(login);
        JsonObject signed = sent("002009", null).getAsJsonObject("d").getAsJsonObject("attrs");
        String timestamp = signed.get("timestamp").getAsString();
        // The expected sign is recomputed with the same native helper from the timestamp the
        // request itself carried.
        assertEquals(jniEncryptInterface.getInstance().jnisignToken(RuntimeEnvironment.getApplication(), timestamp, "tok-1"),
                signed.get("sign").getAsString());
    }

    @Test
    public void repliesAreDecodedAndParsed() {
        // The string r of "0" must parse to the numeric code 0, with attrs and domains exposed as
        // JSON objects.
        String reply = StringUtil.encode("{\"r\":\"0\",\"m\":\"成功\",\"d\":{\"attrs\":{\"TOKENID\":\"t9\"},"
                + "\"domains\":{\"userInfo\":{\"nickName\":\"Al\"}}}}");
        ResponseData data = ResponseParser.parseResponse(StringUtil.decode(reply));
        assertEquals(0, data.code);
        assertEquals("成功", data.message);
        assertEquals("t9", data.attrs.get("TOKENID").getAsString());
        assertEquals("Al", data.domains.getAsJsonObject("userInfo").get("nickName").getAsString());

        assertEquals("{\"r\":3}", StringUtil.decode("{\"r\":3}")); // a plain reply passes through
        assertEquals(3, ResponseParser.parseResponse(StringUtil.decode("{\"r\":3}")).code);
        // RequestHelper turns this exception into the default reply (code -1)
        assertThrows(NumberFormatException.class, () -> ResponseParser.parseResponse("{\"r\":\"x\",\"m\":\"\"}"));
        // A fresh ResponseData starts at code -1, the value of the default reply.
        assertEquals(-1, new ResponseData().code);
    }
}
