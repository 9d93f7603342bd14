/*
 * Builds the app's short list dialogs through DialogUtil.showListDialog and routes each tapped row
 * either to a direct action or back to the caller. A direct action starts an activity or calls a
 * DensityUtil camera or album method. Each helper is bound to one Context for its life. Several
 * menus launch activities from it, and showCameraOrAlbumChooseMenu casts it to Activity. Rows that
 * report back go to the DialogItemClickListener set through setDialogItemClickListener, and they
 * do nothing while none is set. The web view and upload photo menus instead take a
 * PhotoItemClickListener on each call.
 */
package com.dorravex.OAConnect.UI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dorravex.OAConnect.Model.RoomfileManager_Model;
import com.dorravex.OAConnect.R;
import com.dorravex.OAConnect.UI.IM.ShiftSendListActivity_V2;
import com.dorravex.OAConnect.UI.image.ChooseImageActivity;
import com.dorravex.OAConnect.Util.DensityUtil;
import com.dorravex.OAConnect.im.message.DBNMsgTypeEnum;
import com.dorravex.OAConnect.thirdparty.DialogUtil;

/**
 * Dialog菜单帮助工具类
 */
public class DialogMenuHelper {

    /**
     * Used both to build each dialog and to launch the actions its rows trigger; set once in the
     * constructor.
     */
    Context context;
    /**
     * Shared by showFileMenu, showCameraOrPhotoMenu, showSalaryMenu and showMenu; while it is
     * null, the rows those menus would report are ignored.
     */
    DialogItemClickListener itemClickListener;
    public DialogMenuHelper(Context activity) {
        this.context = activity;
    }

    /**
     * 按钮点击
     */
    public interface DialogItemClickListener {

        /**
         * 按钮点击
         */
        void onItemClick(int which, Object extra);
    }

    /**
     * @param itemClick
     * @Title: setDialogItemClickListener
     * @Description: 设置dialog选择监听事件
     */
    public void setDialogItemClickListener(DialogItemClickListener itemClick) {
        // Replaces any earlier listener. The callbacks read this field when a row is tapped, so
        // dialogs that are already open also report to the latest listener.
        this.itemClickListener = itemClick;
    }

    /**
     * @param fileModel
     * @Title: showFileMenu
     * @Description: 显示收藏文件菜单
     */
    public void showFileMenu(final RoomfileManager_Model fileModel) {
        // Row 0 forwards the file and row 1 deletes it; the position checks below depend on this
        // order.
        String[] fileMenuItems = {"转发", "删除"};

        DialogUtil.showListDialog(context, fileMenuItems, new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                if (position == 0) {
                    Intent in = new Intent(context, ShiftSendListActivity_V2.class);
                    // The forward screen receives the model's JSON as content and the json message
                    // type name as its kind, under these exact keys, which the receiving activity
                    // must read.
                    in.putExtra("keyShiftContent", fileModel.getJson());
                    in.putExtra("keyShifType", DBNMsgTypeEnum.json.toString());
                    context.startActivity(in);

                } else if (position == 1) {
                    // Deletion is not done here: the model goes to the listener as extra with
                    // which = 1.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position, fileModel);
                    }
                }
            }
        });
    }

    /**
     * @Title: showCameraOrAlbumMenu
     * @Description: 弹出照相/相册界面
     */
    public void showCameraOrAlbumMenu() {
        // Row 0 takes a photo and row 1 picks from the album, both through DensityUtil with this
        // helper's context.
        String[] headPortraitItems = {"立即拍照", "从本地相册选取"};
        DialogUtil.showListDialog(context, headPortraitItems, new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                if (position == 0) {
                    DensityUtil.takePhoto(context);
                } else if (position == 1) {
                    DensityUtil.pickFromAlbum(context);
                }
            }
        });
    }

    /**
     * 弹出相机和系统相册的列表
     */
    public void showCameraOrAlbumChooseMenu(){
        String[] headPortraitItems = {"立即拍照", "从本地相册选取"};
        DialogUtil.showListDialog(context, headPortraitItems, new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                if (position == 0) {
                    DensityUtil.takePhoto(context);
                } else if (position == 1) {
                    // Unlike showCameraOrAlbumMenu, the album row opens the in-app
                    // ChooseImageActivity. The cast throws ClassCastException unless context is an
                    // Activity, and the result returns to that Activity's onActivityResult with
                    // request code 20105.
                    Intent intent = new Intent(context, ChooseImageActivity.class);
                    ((Activity)context).startActivityForResult(intent, 20105);
                }
            }
        });
    }

    /**
     * 选择拍照/照片
     */
    public void showCameraOrPhotoMenu(){
        String[] headPortraitItems = {"立即拍照","照片"};
        DialogUtil.showListDialog(context, headPortraitItems, new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                if (position == 0) {
                    DensityUtil.takePhoto(context);
                } else if (position == 1) {
                    if (itemClickListener != null) {
                        // The photo row is left to the caller, which receives which = 1 and extra
                        // -1, boxed as an Integer.
                        itemClickListener.onItemClick(position, -1);
                    }
                }
            }
        });
    }

    /**
     * Three rows; the third, cancel, has no action of its own. After any camera or album call has
     * been started, the PhotoItemClickListener receives every row, cancel included, so the caller
     * learns the choice.
     */
    public void showWebViewPhotoMenu(final PhotoItemClickListener photoItemClick){
        String[] headPortraitItems = {"立即拍照", "从本地相册选取","取消"};
        MaterialDialog webViewSelectPhotoDialog = DialogUtil.showListDialog(context, headPortraitItems, new  MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                if (position == 0) {
                    //拍照上传
                    DensityUtil.takePhoto(context);
                } else if (position == 1) {
                    //图库
                    DensityUtil.pickFromAlbum(context);
                }
                if (photoItemClick != null) {
                    photoItemClick.itemclick(position);
                }
            }
        });
        // Back and outside taps cannot dismiss the dialog, so the user must pick a row, and
        // choosing cancel reaches the listener as position 2.
        webViewSelectPhotoDialog.setCancelable(false);
    }

    /**
     * 拍照、相册、取消弹框
     * */
    public void showSizedWebViewPhotoMenu(final int splitNumber, final PhotoItemClickListener photoItemClick){
        String[] headPortraitItems = {"立即拍照", "从本地相册选取","取消"};
        MaterialDialog webViewSelectPhotoDialog = DialogUtil.showListDialog(context, headPortraitItems, new  MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                if (position == 0) {
                    // The camera row uses the web view variant and ignores splitNumber; only the
                    // album call receives it.
                    DensityUtil.takePhotoForWebView(context); //拍照上传
                } else if (position == 1) {
                    DensityUtil.pickFromAlbumForWebView(context,splitNumber);
                }
                if (photoItemClick != null) {
                    photoItemClick.itemclick(position);
                }
            }
        });
        webViewSelectPhotoDialog.setCancelable(false);
    }

    /**
     * 拍照、相册、取消弹框
     * */
    public void showSizedUploadPhotoMenu(final int splitNumber, final PhotoItemClickListener photoItemClick){
        String[] headPortraitItems = {"立即拍照", "从本地相册选取","取消"};
        MaterialDialog webViewSelectPhotoDialog = DialogUtil.showListDialog(context, headPortraitItems, new  MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                if (position == 0) {
                    //拍照上传
                    DensityUtil.takePhotoForUpload(context);
                }
                // This is a separate if rather than else-if, but positions are exclusive, so at
                // most one of the two calls runs.
                if (position == 1) {
                    DensityUtil.pickFromAlbumForUpload(context,splitNumber);
                }
                if (photoItemClick != null) {
                    photoItemClick.itemclick(position);
                }
            }
        });
        // Non-cancelable for the same reason as the other photo menus: the listener hears about
        // cancel as position 2.
        webViewSelectPhotoDialog.setCancelable(false);
    }
    /**
     * 弹出期望工资列表
     */
    public void showSalaryMenu(){
        // The rows come from a string array resource. Every row goes to the listener with extra 2,
        // which tells callers the tap came from this menu.
        String[] headPortraitItems = context.getResources().getStringArray(R.array.zhubing_post_expected_salary);
        DialogUtil.showListDialog(context, headPortraitItems, new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, 2);
                }
            }
        });
    }


    /**
     * A generic menu: the caller's id comes back as extra along with the tapped position, so one
     * listener can serve several menus.
     */
    public MaterialDialog showMenu(String[] menuItems, final int id ){
        final MaterialDialog menuDialog = DialogUtil.showListDialog(context, menuItems, new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, final int position, CharSequence text) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, id);
                }
            }
        });
        // The dialog is returned so the caller can keep or configure it.
        return menuDialog;
    }

    /**
     * A per-call callback for the photo menus, which receives the tapped row position, 0 to 2.
     */
    public interface PhotoItemClickListener{
        void itemclick(int postion);
    }
}
