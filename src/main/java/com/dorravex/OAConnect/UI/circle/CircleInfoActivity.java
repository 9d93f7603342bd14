/*
 * Shows the circle's details from the local copy at once, then asks the server for a fresh copy
 * and redraws when it arrives. Request code 1 tags the detail load and 2 tags the quit, and
 * networkCallBack tells the replies apart by that code. Both the local row and the parsed server
 * reply pass through show, which also decides whether the quit button appears. A successful quit
 * removes the local row and posts a circle-list event of type 3 on the default EventBus before
 * closing.
 */
package com.dorravex.OAConnect.UI.circle;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.Manager.circle.CircleInfoDao;
import com.dorravex.OAConnect.Manager.circleparse.CircleInfoParser;
import com.dorravex.OAConnect.Model.circle.circle_info;
import com.dorravex.OAConnect.Model.eventbus.domain.CircleFragmentCircleListMsgEvent;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.BaseNetWorkActivity;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.Util.image.ImageLoader;
import com.dorravex.OAConnect.net.ResponseParser;
import com.dorravex.OAConnect.net.ResponseWrapper;
import com.dorravex.OAConnect.thirdparty.DialogUtil;
import com.google.gson.JsonObject;

import java.util.Date;

import de.greenrobot.event.EventBus;

/**
 * A circle's details ("i1" = circle id; local copy first, then 020008) with a quit button (024004);
 * a successful quit answers RESULT_OK so the circle's post list closes too.
 */
public class CircleInfoActivity extends BaseNetWorkActivity {
    /**
     * Taken from "i1". It keys the local lookup, both requests and the local delete.
     */
    private String circleId;
    /**
     * Kept as a field so that show can set its visibility after either load.
     */
    private Button quitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2_circle_info);
        initTitleBar(getString(R.string.s2_circle_info_title), null);
        circleId = getIntent().getStringExtra("i1");
        quitButton = (Button) findViewById(R.id.s2_circle_info_quit);
        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The quit request is sent from the callback given to the confirm dialog, not from
                // the click itself.
                DialogUtil.showConfirmDialog(mContext, getString(R.string.s2_circle_quit_confirm), R.string.confirm, R.string.cancel,
                        new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                JsonObject attrs = new JsonObject();
                                attrs.addProperty("id", circleId);
                                // The quit request names the circle under "id", while the detail
                                // request uses "circleId".
                                httpPost(2, getString(R.string.dialog_progress_loading), ResponseParser.buildRequest("024004", 1, attrs, null));
                            }
                        });
            }
        });
        // Drawing the local row first fills the screen while the network call runs. If no row
        // exists, show returns early and the layout defaults remain.
        show(CircleInfoDao.getInstance().getByCircleId(circleId));
        JsonObject attrs = new JsonObject();
        attrs.addProperty("circleId", circleId);
        // Passes an empty progress message, unlike the quit request, which passes a loading text.
        httpPost(1, "", ResponseParser.buildRequest("020008", 1, attrs, null));
    }

    private void show(circle_info info) {
        // A null arrives when there is no local row or the parser yields none. Views keep whatever
        // they last showed.
        if (info == null) {
            return;
        }
        ((TextView) findViewById(R.id.s2_circle_info_name)).setText(info.getCirclename());
        ((TextView) findViewById(R.id.s2_circle_info_subtitle)).setText(info.getSubtitle());
        ImageLoader.display(info.getImgUrl(), R.drawable.image_defalut, (ImageView) findViewById(R.id.s2_circle_info_icon));
        // "1".equals also copes with a null flag. Only the exact value "1" shows the button, and
        // any other value hides it.
        quitButton.setVisibility("1".equals(info.getIsadd()) ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void networkCallBack(ResponseWrapper message) {
        // A failed detail load is ignored, so the local copy stays on screen.
        if (message.requestCode == 1 && message.response.code == 0) {
            show(CircleInfoParser.getInstance().parseCircleInfo(message.response.domains));
        } else if (message.requestCode == 2) {
            if (message.response.code == 0) {
                // Deletes the local row and posts the list event before setResult and finish, so
                // the stored row and the circle list change before the screen closes.
                CircleInfoDao.getInstance().delete(circleId);
                EventBus.getDefault().post(new CircleFragmentCircleListMsgEvent(circleId, "", new Date(), 3));
                setResult(RESULT_OK);
                finish();
            } else {
                // On failure the server's message is shown and the screen stays open, so the user
                // can try again.
                ToastUtil.showToast(message.response.message);
            }
        }
    }
}
