/*
 * Starts the screen an incoming Intent asks for, chosen by its "source" extra, and passes the
 * needed extras on to the new Activity. routeLogin acts only when canRoute reports a logged-in
 * user, and it closes the calling Activity after starting the nickname or invite-guide screen.
 * routeChat chooses one of three chat screens from the "MsgSource" extra. routePublic opens a
 * public-account chat, a web view or the ultrasound guide. The class keeps no state, and every
 * launch goes through startIntent on the Context the caller passes in.
 */
package com.dorravex.OAConnect.Manager.bll.router;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dorravex.OAConnect.Manager.business.LoginBusiness;
import com.dorravex.OAConnect.UI.GlobalApplication;
import com.dorravex.OAConnect.UI.IM.ChatActivity;
import com.dorravex.OAConnect.UI.IM.GroupChatActivity;
import com.dorravex.OAConnect.UI.IM.PublicChatActivity;
import com.dorravex.OAConnect.UI.Register.NicknameActivity;
import com.dorravex.OAConnect.UI.Register.RegisterGuidePepoleActivity;
import com.dorravex.OAConnect.UI.WebViewActivity;
import com.dorravex.OAConnect.UI.other.B_UltrasoundGuideActivity;
import com.dorravex.OAConnect.Util.StringUtil;

public class IntentRouter {

    //自定义接收类型'nickname'，'Invite'
    public static void routeLogin(Intent intentdata,Context mContext) {
        // "source" picks the target screen; "from" is copied to the new Intent as it is.
        String source = intentdata.getStringExtra("source");
        String from = intentdata.getStringExtra("from");
        // Only "nickname" and "Invite" are handled; a null, empty or other source does nothing.
        if (StringUtil.isNotEmpty((Object) source)) {
            if (source.equals("nickname") || source.equals("Invite")) {
                // When no user is logged in, the Intent is ignored and the caller stays open.
                if (canRoute(mContext)) {
                    if (source != null && source.equals("nickname")) {
                        Intent intent = new Intent();
                        // The class is resolved against the application context, but the launch
                        // itself uses mContext.
                        intent.setClass(GlobalApplication.globalContext, NicknameActivity.class);
                        intent.putExtra("source", "login");
                        intent.putExtra("from", from);
                        startIntent(intent,mContext);
                        // finishActivity casts mContext to Activity, so this branch needs an
                        // Activity caller; any other Context throws ClassCastException.
                        finishActivity(mContext);
                    }else if(source != null && source.equals("Invite")){
                        Intent intent = new Intent();
                        intent.setClass(GlobalApplication.globalContext, RegisterGuidePepoleActivity.class);
                        // The invite screen gets source "home", while the nickname branch passes
                        // "login".
                        intent.putExtra("source", "home");
                        intent.putExtra("from", from);
                        startIntent(intent,mContext);
                        finishActivity(mContext);
                    }
                }
            }
        }
    }



    public static void routeChat(Intent data_intent,Context mContext)
    {


        String source = data_intent.getStringExtra("source");
        // A null or empty source starts nothing.
        if (!TextUtils.isEmpty(source))
        {
            if (source.equals("chat"))
            {
                String MsgSource = data_intent.getStringExtra("MsgSource");
                Intent intent = new Intent();
                // Each branch copies its id extra under the key its screen reads: jid becomes
                // toJid, roomid becomes chatRoomID, publicid becomes accountId; if the id extra is
                // missing, no screen starts.
                if (MsgSource.equals("NewChat"))
                {
                    if (data_intent.hasExtra("jid"))
                    {
                        intent.setClass(mContext, ChatActivity.class);
                        intent.putExtra("toJid", data_intent.getStringExtra("jid"));
                        startIntent(intent,mContext);
                    }
                }
                else if (MsgSource.equals("NewGroupChat"))
                {
                    if (data_intent.hasExtra("roomid"))
                    {
                        intent.setClass(mContext, GroupChatActivity.class);
                        intent.putExtra("chatRoomID", data_intent.getStringExtra("roomid"));
                        startIntent(intent,mContext);
                    }
                }
                else if (MsgSource.equals("NewPublicChat"))
                {
                    if (data_intent.hasExtra("publicid"))
                    {
                        intent.setClass(mContext, PublicChatActivity.class);
                        intent.putExtra("accountId", data_intent.getStringExtra("publicid"));
                        startIntent(intent,mContext);

                    }
                }
            }

        }
    }

    public static void routePublic(Intent intentdata,Context mContext)
    {
        String source = intentdata.getStringExtra("source");
        // These are separate ifs, but they test different literals, so at most one of them
        // matches.
        if (!TextUtils.isEmpty(source))
        {
            if (source.equals("PublicChat"))
            {
                Intent intent=new Intent(mContext, PublicChatActivity.class);
                intent.putExtra("accountId", intentdata.getStringExtra("accountId"));
                startIntent(intent,mContext);
            }
            if (source.equals("webview"))
            {
                String url=intentdata.getStringExtra("url");
                Intent intent=new Intent(mContext, WebViewActivity.class);
                intent.putExtra("from", 3);
                intent.putExtra("url", url);
                startIntent(intent,mContext);
            }

            if (source.equals("B"))
            {
                // The guide screen is started with no extras.
                Intent intent=new Intent(mContext, B_UltrasoundGuideActivity.class);
                startIntent(intent,mContext);

            }



        }
    }


    private static void startIntent(Intent intent,Context mContext) {
        mContext.startActivity(intent);
    }

    private static void finishActivity(Context mContext)
    {
        ((Activity)mContext).finish();
    }

    /**
     * A new LoginBusiness is created on every call.
     */
    public static boolean canRoute(Context mContext) {

        return LoginBusiness.create(mContext).isLoggedIn();
    }
}
