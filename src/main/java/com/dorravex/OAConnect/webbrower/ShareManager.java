package com.dorravex.OAConnect.webbrower;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.dorravex.OAConnect.Model.SharePublicAccountModel;
import com.dorravex.OAConnect.UI.circle.ChooseCircleActivity;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.webbrower.webInterface.ShareInterface;
import com.google.gson.JsonObject;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * Shares a web page (title, description, thumbnail, link) through Umeng social. Channels: 0 WeChat,
 * 1 WeChat moments, 2 QQ, 3 SMS, 4 QZone, 5 Alipay.
 */
public class ShareManager {

	private static final SHARE_MEDIA[] CHANNELS = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
			SHARE_MEDIA.SMS, SHARE_MEDIA.QZONE, SHARE_MEDIA.ALIPAY};
	private static final String[] CHANNEL_NAMES = {"微信好友", "微信朋友圈", "QQ", "短信", "QQ空间", "支付宝"};
	private static final String FUN_NAME = "jsShareNet";
	private static final int SHARE_WHAT = 19008;

	private final Context mContext;
	private ShareInterface listener;

	public ShareManager(Context context) {
		this.mContext = context;
	}

	public void setShareListener(ShareInterface listener) {
		this.listener = listener;
	}

	/**
	 * fromJs: the page asked for the share and gets the outcome through jsShareNet; else an error shows as a toast.
	 */
	public void performShare(final SharePublicAccountModel model, final int channel, final boolean fromJs) {
		if (channel < 0 || channel >= CHANNELS.length || !(mContext instanceof Activity)) {
			reply(fromJs, 0, "-1", "不支持的分享渠道", channel);
			return;
		}
		ShareAction action = new ShareAction((Activity) mContext)
				.setPlatform(CHANNELS[channel])
				.withTitle(model.gettitle())
				.withText(model.getcontent())
				.withTargetUrl(model.geturl())
				.setCallback(new UMShareListener() {
					@Override
					public void onResult(SHARE_MEDIA platform) {
						reply(fromJs, 1, "", "", channel);
						if (listener != null) {
							JsonObject attrs = new JsonObject();
							attrs.addProperty("channel", channel);
							attrs.addProperty("title", model.gettitle());
							attrs.addProperty("url", model.geturl());
							listener.callShareHttpPost(attrs);
						}
					}

					@Override
					public void onError(SHARE_MEDIA platform, Throwable t) {
						reply(fromJs, 0, "-1", t == null ? "分享失败" : t.getMessage(), channel);
					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {
						reply(fromJs, 0, "-2", "取消分享", channel);
					}
				});
		if (model.getimgurl() != null && !model.getimgurl().isEmpty()) {
			action.withMedia(new UMImage(mContext, model.getimgurl()));
		}
		action.share();
	}

	/**
	 * Lets the user pick a channel, then shares there.
	 */
	public void jsShareNet(final SharePublicAccountModel model) {
		new AlertDialog.Builder(mContext).setItems(CHANNEL_NAMES, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				performShare(model, which, true);
			}
		}).show();
	}

	public void shareToCircle(SharePublicAccountModel model) {
		Intent intent = new Intent(mContext, ChooseCircleActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("shareModel", model);
		bundle.putInt("from", 2);
		intent.putExtras(bundle);
		if (!(mContext instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		mContext.startActivity(intent);
	}

	private void reply(boolean fromJs, int r, String errorCode, String error, int channel) {
		if (fromJs && listener != null) {
			listener.sendShareHandler(r, errorCode, error, FUN_NAME, SHARE_WHAT, String.valueOf(channel));
		} else if (!fromJs && "-1".equals(errorCode)) {
			ToastUtil.showToast(error);
		}
	}
}
