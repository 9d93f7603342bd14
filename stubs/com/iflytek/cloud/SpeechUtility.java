// Stand-in for iFlytek MSC's initialiser (com.iflytek.cloud.SpeechUtility); synthesis runs on the
// device's own TextToSpeech, so the app id is not needed.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {
    private SpeechUtility() {
    }

    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
