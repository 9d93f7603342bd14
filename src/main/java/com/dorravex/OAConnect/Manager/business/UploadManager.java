/*
 * Uploads files to the server's upload endpoints and turns the JSON replies into UploadModel
 * results. Each instance fixes the session token from the LoginConfig at construction, building
 * the single-upload URL and a tokenId query fragment used by the batch URLs. uploadPhoto
 * hand-writes a multipart POST over HttpURLConnection, while uploadPhotoImage and the batchUpload
 * overloads hand the transfer to HttpUploadUtil. All of them pass the trimmed reply text to
 * parsePhotoInfo or parseBatchResult. The static parseUploadResult and parseResponse handle
 * replies obtained elsewhere. Several parse paths raise a server-reported failure as an Exception
 * carrying the server's message, first showing it as a toast on the main thread.
 */
package com.dorravex.OAConnect.Manager.business;

import com.dorravex.OAConnect.Data.config.ServerConfig;
import android.content.Context;
import android.text.TextUtils;
import android.os.Handler;
import android.os.Looper;

import com.dorravex.OAConnect.Data.AppLogger;
import com.dorravex.OAConnect.Model.LoginConfig;
import com.dorravex.OAConnect.Model.UploadModel;
import com.dorravex.OAConnect.Model.circle.FormFile;
import com.dorravex.OAConnect.Util.StringUtil;
import com.dorravex.OAConnect.Util.ToastUtil;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.HttpUploadUtil;
import com.dorravex.OAConnect.callback.ProgressListener;
import com.dorravex.OAConnect.net.ResponseData;
import com.google.gson.JsonObject;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadManager {

    String logTag = "UploadManager-";

    private Context context;

    /**
     * Set to the current epoch milliseconds at each uploadPhoto call and used as the uploaded
     * file's base name.
     */
    private String timestamp = "";

    /**
     * Single-upload endpoint with the session token already attached as its first query parameter,
     * so any further parameters must be joined with '&'.
     */
    private String uploadUrl = "";

    /**
     * Query fragment tokenId=<session> with no leading separator; batch URLs prepend '?', and the
     * same text is masked out of logged URLs.
     */
    String tokenParam ="";

    public UploadManager(Context context, LoginConfig loginConfig) {
        this.context = context;
        this.uploadUrl = ServerConfig.PHONE_UPLOAD_URL + "?tokenId=" + loginConfig.getSessionId();
        this.tokenParam = "tokenId=" + loginConfig.getSessionId();
    }

    public static UploadManager create(Context context, LoginConfig loginConfig) {
        UploadManager UploadManager_DAL = new UploadManager(context, loginConfig);
        return UploadManager_DAL;
    }

    /** Uploads run on worker threads, so the server's message is shown from the main thread. */
    private static void showToast(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(text);
            }
        });
    }

    ProgressListener listener;

    /**
     * Sends one file as a hand-built multipart/form-data POST under the field name file1 and
     * parses the reply with parsePhotoInfo. fileType becomes the extension of the part's filename:
     * if the clock reads 12345 ms and fileType is "jpg", the part is named 12345.jpg.
     */
    public UploadModel uploadPhoto(String fileType, String uploadFile)
            throws Exception {

        AppLog.info(logTag + "uploadPhoto_returnObj-------1");

        timestamp = String.valueOf(System.currentTimeMillis());
        String end = "\r\n";
        String twoHyphens = "--";
        // Fixed multipart boundary; the same string must appear in the Content-Type header and in
        // the delimiter lines written below, or the server cannot split the body into parts.
        String boundary = "*****";

        // 上传文件
        URL url = new URL(uploadUrl);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        /* 允许Input、Output，不使用Cache */
        con.setDoInput(true);
        // Output has to be enabled before getOutputStream is called, otherwise the request body
        // cannot be written.
        con.setDoOutput(true);
        con.setUseCaches(false);
        /* 设置传送的method=POST */

        con.setRequestMethod("POST");
        /* setRequestProperty */
        con.setRequestProperty("Connection", "Keep-Alive");
        con.setRequestProperty("Charset", "UTF-8");

        con.setRequestProperty("Content-Type", "multipart/form-data;"
                + "boundary=" + boundary);
        /* 设置DataOutputStream */
        DataOutputStream ds = new DataOutputStream(con.getOutputStream());
        // Opening delimiter: two hyphens, the boundary and CRLF, followed by the part's headers.
        ds.writeBytes(twoHyphens + boundary + end);
        ds.writeBytes("Content-Disposition: form-data; "// name是服务器流获取的key
                + "name=\"file1\";filename=\""+this.timestamp+"."+fileType+"\"" + end); // "file1"

        // This empty CRLF line ends the part headers; the file bytes must start right after it.
        ds.writeBytes(end);
        AppLog.info(logTag + "uploadPhoto_returnObj-------3");
        /* 取得文件的FileInputStream */
        FileInputStream fStream = new FileInputStream(uploadFile);
        /* 设置每次写入1024bytes */
        int bufferSize = 1024;
        byte[] buffer1 = new byte[bufferSize];
        // The file is copied in 1024-byte chunks; read returns -1 at end of file, and only the
        // bytes actually read in each pass are written.
        int length = -1;
        /* 从文件读取数据至缓冲区 */
        while ((length = fStream.read(buffer1)) != -1) {
            /* 将资料写入DataOutputStream中 */
            ds.write(buffer1, 0, length);
        }
        // A CRLF ends the file data, then the boundary wrapped in two hyphens on both sides closes
        // the whole multipart body.
        ds.writeBytes(end);
        ds.writeBytes(twoHyphens + boundary + twoHyphens + end);

        fStream.close();

        // Flushing pushes the buffered body out before the reply stream is requested.
        ds.flush();
        AppLog.info(logTag + "UploadManager-uploadPhoto_returnObj-------4");

        /* 取得Response内容 */
        InputStreamReader is = new InputStreamReader(con.getInputStream(), "UTF-8");
        int ch;
        StringBuffer b = new StringBuffer();
        // The reply is decoded as UTF-8 and read one character at a time until the end of the
        // stream.
        while ((ch = is.read()) != -1) {
            b.append((char) ch);
        }
        AppLog.info(logTag + "UploadManager-uploadPhoto_returnObj-------5");
        ds.close();
        AppLog.info(logTag + "UploadManager-uploadPhoto_returnObj-------6");

        // Surrounding whitespace is trimmed before the text is parsed as JSON.
        return parsePhotoInfo(b.toString().trim());
    }

    /**
     * Posts one file through HttpUploadUtil to the single-upload URL with sizeType=chat and, when
     * uploadSource is non-empty, an uploadSource parameter. A null reply returns a fresh, empty
     * UploadModel instead of throwing.
     */
    public UploadModel uploadPhotoImage(String uploadFile, String uploadSource) throws Exception {
        String strUploadSource = "";
        if(!TextUtils.isEmpty(uploadSource)){
            strUploadSource = "uploadSource=" + uploadSource;
        }
        AppLog.info(logTag + "upload--uploadPhotoImage-uploadFile:" + uploadFile);
        UploadModel model = new UploadModel();
        // With source "avatar" the URL becomes <upload
        // url>?tokenId=<session>&sizeType=chat&uploadSource=avatar; with an empty source the last
        // parameter is left off.
        byte[] returnbyte = HttpUploadUtil.upload(this.uploadUrl +  "&sizeType="+ SizeTypeEnum.chat.toString() + (StringUtil.isNotEmpty(strUploadSource)?"&"+strUploadSource:""), null, new File(uploadFile));
        if(returnbyte!=null){
            // The reply bytes are decoded with the platform default charset.
            String returnstr = new String(returnbyte);
            model = parsePhotoInfo(returnstr.toString().trim());
        }
        return model;
    }

    /**
     * Values are sent by their constant names, for example sizeType=icon350.
     */
    public enum SizeTypeEnum {
        chat,
        icon350
    }

    /**
     * Uploads several files in one request to the batch endpoint and returns one UploadModel per
     * file entry in the reply. The URL is <batch url>?tokenId=<session> followed by the sizeType
     * fragment and, for a non-empty source, &uploadSource=<value>. A null reply yields an empty
     * list.
     */
    public List<UploadModel> batchUpload(FormFile[] files, SizeTypeEnum sizeType, String uploadSource) throws Exception{
        String strSizeType = "";
        String strUploadSource = "";
        List<UploadModel> uploadModeList = new ArrayList<UploadModel>();
        if (StringUtil.isNotEmpty(sizeType)) {
            strSizeType="&sizeType=" + sizeType.toString();
        }
        if(!TextUtils.isEmpty(uploadSource)){
            strUploadSource = "&uploadSource=" + uploadSource;
        }
        String actionUrl = ServerConfig.BATCH_IMAGE_UPLOAD_URL;
        actionUrl = actionUrl + "?" + this.tokenParam;
        UploadModel model = new UploadModel();
        actionUrl = actionUrl + strSizeType + strUploadSource;
        AppLog.info("UploadManager-list-getPhotoinfoCollection--3:");
        // 日志中隐藏会话令牌
        AppLog.info(logTag + "upload-actionUrl=====" + actionUrl.replace(this.tokenParam, "tokenId=***"));
        byte[] returnbyte = HttpUploadUtil.upload(actionUrl, null, files);
        if(returnbyte!=null){
            String returnstr = new String(returnbyte);
            uploadModeList = parseBatchResult(returnstr.toString().trim());
        }
        return uploadModeList;
    }

    /**
     * Builds the same URL as the three-argument overload, only without an uploadSource parameter.
     */
    public List<UploadModel> batchUpload(FormFile[] files, SizeTypeEnum sizeType) throws Exception{
        String strSizeType = "";
        List<UploadModel> uploadModeList = new ArrayList<UploadModel>();
        if (StringUtil.isNotEmpty(sizeType)) {
            strSizeType="&sizeType=" + sizeType.toString();
        }
        String actionUrl = ServerConfig.BATCH_IMAGE_UPLOAD_URL;
        actionUrl = actionUrl + "?" + this.tokenParam;
        UploadModel model = new UploadModel();
        byte[] returnbyte = HttpUploadUtil.upload(actionUrl + strSizeType, null, files);
        if(returnbyte!=null){
            String returnstr = new String(returnbyte);
            uploadModeList = parseBatchResult(returnstr.toString().trim());
        }
        return uploadModeList;
    }

    /**
     * Uploads with the chat size type.
     */
    public List<UploadModel> batchUpload(FormFile[] files) throws Exception{
        List<UploadModel> uploadModeList = new ArrayList<UploadModel>();
        uploadModeList = batchUpload(files, SizeTypeEnum.chat);
        return uploadModeList;
    }

    /**
     * Parses a batch upload reply. Only an "r" of "0" counts as success: each element of
     * d.attrs.filelist then becomes an UploadModel with ret "0" plus whichever of smallIcon,
     * filePath and fileName are non-empty. Any other or missing "r" raises an Exception carrying
     * "msg", else "m", else a fixed unknown-error text, with a toast for the first two.
     */
    public List<UploadModel> parseBatchResult(String strResult)
            throws Exception {
        List<UploadModel> uploadModeList = new ArrayList<UploadModel>();
        try {
            AppLog.info("UploadManager-list-getPhotoinfoCollection--4:" + strResult);
            JSONObject PartJsonObject = new JSONObject(strResult);
            try {
                // 获取文件路径
                if (PartJsonObject.has("r") && StringUtil.isNotEmpty(PartJsonObject.getString("r").toString())) {
                    if (PartJsonObject.getString("r").toString().equals("0")) {
                        // A missing d, attrs or filelist throws JSONException, which the inner
                        // catch below turns into a toast and a plain Exception.
                        JSONArray FilePathList = PartJsonObject.getJSONObject("d").getJSONObject("attrs").getJSONArray("filelist");
                        for(int i=0;i<FilePathList.length();i ++){
                            JSONObject fileJsonObj = FilePathList.getJSONObject(i);
                            // 获取文件路径
                            if (PartJsonObject.has("r") && StringUtil.isNotEmpty(PartJsonObject.getString("r").toString())) {
                                if (PartJsonObject.getString("r").toString().equals("0")) {
                                    UploadModel model = new UploadModel();
                                    model.setRet(PartJsonObject.getString("r").toString());

                                    // Batch entries use the keys filePath and fileName, unlike the
                                    // filepath and filename keys read by parsePhotoInfo.
                                    if (fileJsonObj.has("smallIcon") && StringUtil.isNotEmpty(fileJsonObj.getString("smallIcon").toString())) {
                                        model.setSmallIcon(fileJsonObj.getString("smallIcon").toString());
                                    }
                                    if (fileJsonObj.has("filePath") && StringUtil.isNotEmpty(fileJsonObj.getString("filePath").toString())) {
                                        model.setFilepath(fileJsonObj.getString("filePath").toString());
                                    }
                                    if (fileJsonObj.has("fileName") && StringUtil.isNotEmpty(fileJsonObj.getString("fileName").toString())) {
                                        model.setFileName(fileJsonObj.getString("fileName").toString());
                                    }
                                    uploadModeList.add(model);
                                }
                            }
                        }
                    }else {
                        if (PartJsonObject.has("msg") && StringUtil.isNotEmpty(PartJsonObject.getString("msg").toString())) {
                            showToast(PartJsonObject.getString("msg").toString());
                            throw new Exception(PartJsonObject.getString("msg").toString());
                        } else if (PartJsonObject.has("m") && StringUtil.isNotEmpty(PartJsonObject.getString("m").toString())) {
                            showToast(PartJsonObject.getString("m").toString());
                            throw new Exception(PartJsonObject.getString("m").toString());
                        } else {
                            throw new Exception("服务器未知错误");
                        }
                    }
                }else {
                    if (PartJsonObject.has("msg") && StringUtil.isNotEmpty(PartJsonObject.getString("msg").toString())) {
                        showToast(PartJsonObject.getString("msg").toString());
                        throw new Exception(PartJsonObject.getString("msg").toString());
                    } else if (PartJsonObject.has("m") && StringUtil.isNotEmpty(PartJsonObject.getString("m").toString())) {
                        showToast(PartJsonObject.getString("m").toString());
                        throw new Exception(PartJsonObject.getString("m").toString());
                    } else {
                        throw new Exception("服务器未知错误");
                    }
                }
            } catch (Exception ext) {
                // Every exception raised in the block above, the server-message ones included,
                // lands here and is toasted and rethrown as a plain Exception with the same
                // message, so its original type and stack are dropped.
                showToast(ext.getMessage());
                throw new Exception(ext.getMessage());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showToast(e.getMessage());
            throw new Exception(e.getMessage());
        }
        return uploadModeList;
    }

    /**
     * Parses a single-upload reply. When "d" is present, ret comes from "r" and the file details
     * from d.attrs (uploadType, smallIcon, filepath, fileSize, filename, fileCode). A non-empty
     * "code" in attrs marks a failure and raises its "msg". Without "d", only ret from "r" and the
     * message "m" (stored in uploadType) are filled, and nothing is thrown.
     */
    public UploadModel parsePhotoInfo(String strResult) throws Exception {
        UploadModel model = new UploadModel();
        AppLog.info(logTag + "UploadManager-getPhotoinfoCollection--7:" + strResult);
        try {
            JSONObject PartJsonObject = new JSONObject(strResult);
            if (PartJsonObject.has("d")) {
                // Throws JSONException when d is not an object or has no attrs; the outer catch
                // then logs the raw reply and rethrows without a toast.
                JSONObject jsonObject = PartJsonObject.getJSONObject("d").getJSONObject("attrs");
                try {
                    // 获取文件路径
                    if (PartJsonObject.has("r") && StringUtil.isNotEmpty(PartJsonObject.getString("r").toString())) {
                        model.setRet(PartJsonObject.getString("r").toString());
                    }

                    if (jsonObject.has("uploadType") && StringUtil.isNotEmpty(jsonObject.getString("uploadType").toString())) {
                        model.setUploadType(jsonObject.getString("uploadType").toString());
                    }
                    if (jsonObject.has("smallIcon") && StringUtil.isNotEmpty(jsonObject.getString("smallIcon").toString())) {
                        model.setSmallIcon(jsonObject.getString("smallIcon").toString());
                    }
                    if (jsonObject.has("filepath") && StringUtil.isNotEmpty(jsonObject.getString("filepath").toString())) {
                        model.setFilepath(jsonObject.getString("filepath").toString());
                    }
                    if (jsonObject.has("fileSize") && StringUtil.isNotEmpty(jsonObject.getString("fileSize").toString())) {
                        model.setFileSize(jsonObject.getString("fileSize").toString());
                    }
                    if (jsonObject.has("filename") && StringUtil.isNotEmpty(jsonObject.getString("filename").toString())) {
                        model.setFileName(jsonObject.getString("filename").toString());
                    }
                    if (jsonObject.has("fileCode") && StringUtil.isNotEmpty(jsonObject.getString("fileCode").toString())) {
                        model.setFileCode(jsonObject.getString("fileCode").toString());
                    }
                    if(jsonObject.has("code") && StringUtil.isNotEmpty(jsonObject.getString("code").toString())) {
                        // ret is set to "1" before the exception is thrown, but the catch below
                        // may overwrite it with the error or r values.
                        model.setRet("1");
                        if (jsonObject.has("msg") && StringUtil.isNotEmpty(jsonObject.getString("msg").toString())) {
                            showToast(jsonObject.getString("msg").toString());
                            throw new Exception(jsonObject.getString("msg").toString());
                        } else {
                            throw new Exception("服务器未知错误");
                        }
                    }
                } catch (Exception ext) {
                    if (jsonObject.has("error") && StringUtil.isNotEmpty(jsonObject.getString("error").toString())) {
                        model.setRet(jsonObject.getString("error").toString());
                    }
                    if (jsonObject.has("code") && StringUtil.isNotEmpty(jsonObject.getString("code").toString())) {
                        model.setUploadType(jsonObject.getString("code").toString());
                    }
                    if (PartJsonObject.has("r") && StringUtil.isNotEmpty(PartJsonObject.getString("r").toString())) {
                        model.setRet(PartJsonObject.getString("r").toString());
                    }
                    if (PartJsonObject.has("m") && StringUtil.isNotEmpty(PartJsonObject.getString("m").toString())) {
                        model.setUploadType(PartJsonObject.getString("m").toString());
                    }
                    showToast(ext.getMessage());
                    throw new Exception(ext.getMessage());
                }
            } else {
                // A reply without d is returned rather than thrown, with the server message m
                // placed in uploadType, so callers must inspect ret themselves.
                if (PartJsonObject.has("r") && StringUtil.isNotEmpty(PartJsonObject.getString("r").toString())) {
                    model.setRet(PartJsonObject.getString("r").toString());
                }
                if (PartJsonObject.has("m") && StringUtil.isNotEmpty(PartJsonObject.getString("m").toString())) {
                    model.setUploadType(PartJsonObject.getString("m").toString());
                }
                AppLog.info(logTag + "UploadManager-getPhotoinfoCollection--8");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.error(logTag + "文件上传返回数据:" + strResult);
            throw new Exception(e.getMessage());
        }
        return model;
    }

    /**
     * Static variant for a flat reply whose fields sit at the top level rather than under d.attrs.
     * ret is read from "ret" and then from "r", so "r" wins when both are present. The size key
     * here is the lower-case filesize, and a non-empty "code" marks failure as in parsePhotoInfo.
     */
    public static UploadModel parseUploadResult(String strResult, Context context)
            throws Exception {

        // The raw reply is written to the app log through AppLogger, using the passed context.
        AppLogger.debug(context, strResult);

        UploadModel model = new UploadModel();
        try {
            // 获取文件路径
            JSONObject jsonObject = new JSONObject(strResult);
            try {
                if (jsonObject.has("ret") && StringUtil.isNotEmpty(jsonObject.getString("ret").toString())) {
                    model.setRet(jsonObject.getString("ret").toString());
                }
                if (jsonObject.has("r") && StringUtil.isNotEmpty(jsonObject.getString("r").toString())) {
                    model.setRet(jsonObject.getString("r").toString());
                }

                if (jsonObject.has("uploadType") && StringUtil.isNotEmpty(jsonObject.getString("uploadType").toString())) {
                    model.setUploadType(jsonObject.getString("uploadType").toString());
                }
                if (jsonObject.has("smallIcon") && StringUtil.isNotEmpty(jsonObject.getString("smallIcon").toString())) {
                    model.setSmallIcon(jsonObject.getString("smallIcon").toString());
                }
                if (jsonObject.has("filepath") && StringUtil.isNotEmpty(jsonObject.getString("filepath").toString())) {
                    model.setFilepath(jsonObject.getString("filepath").toString());
                }
                if (jsonObject.has("filesize") && StringUtil.isNotEmpty(jsonObject.getString("filesize").toString())) {
                    model.setFileSize(jsonObject.getString("filesize").toString());
                }
                if (jsonObject.has("fileName") && StringUtil.isNotEmpty(jsonObject.getString("fileName").toString())) {
                    model.setFileName(jsonObject.getString("fileName").toString());
                }
                if (jsonObject.has("fileCode") && StringUtil.isNotEmpty(jsonObject.getString("fileCode").toString())) {
                    model.setFileCode(jsonObject.getString("fileCode").toString());
                }
                if(jsonObject.has("code") && StringUtil.isNotEmpty(jsonObject.getString("code").toString())) {
                    model.setRet("1");
                    if (jsonObject.has("msg") && StringUtil.isNotEmpty(jsonObject.getString("msg").toString())) {
                        showToast(jsonObject.getString("msg").toString());
                        throw new Exception(jsonObject.getString("msg").toString());
                    } else {
                        throw new Exception("服务器未知错误");
                    }
                }
            } catch (Exception ext) {

                if (jsonObject.has("error") && StringUtil.isNotEmpty(jsonObject.getString("error").toString())) {
                    model.setRet(jsonObject.getString("error").toString());
                }
                if (jsonObject.has("code") && StringUtil.isNotEmpty(jsonObject.getString("code").toString())) {
                    model.setUploadType(jsonObject.getString("code").toString());
                }
                if (jsonObject.has("r") && StringUtil.isNotEmpty(jsonObject.getString("r").toString())) {
                    model.setRet(jsonObject.getString("r").toString());
                }
                if (jsonObject.has("m") && StringUtil.isNotEmpty(jsonObject.getString("m").toString())) {
                    model.setUploadType(jsonObject.getString("m").toString());
                }

                showToast(ext.getMessage());
                throw new Exception(ext.getMessage());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showToast(e.getMessage());
            throw new Exception(e.getMessage());
        }
        return model;
    }

    /**
     * Builds an UploadModel from an already parsed ResponseData. ret is the response code as text,
     * and code 1 raises the response message or a fixed unknown-error text. Otherwise the file
     * fields are copied from attrs; for example, code 0 with attrs {"filepath":"a/b.jpg"} returns
     * ret "0" and filepath "a/b.jpg".
     */
    public static UploadModel parseResponse(ResponseData iResponse)
            throws Exception {

        UploadModel model = new UploadModel();

        try {
            // The code is turned into text so that it can be compared with "1" just below.
            model.setRet(""+iResponse.code);

            if(model.getRet().equals("1")){
                if (StringUtil.isNotEmpty(iResponse.message)) {
                    throw new Exception(iResponse.message);
                }else{
                    throw new Exception("服务器未知错误");
                }
            }

            JsonObject jsonAttrs = iResponse.attrs;
            // 获取文件路径

            if (jsonAttrs.has("uploadType") && StringUtil.isNotEmpty(jsonAttrs.get("uploadType").getAsString())) {
                model.setUploadType(jsonAttrs.get("uploadType").getAsString());
            }
            if (jsonAttrs.has("smallIcon") && StringUtil.isNotEmpty(jsonAttrs.get("smallIcon").getAsString())) {
                model.setSmallIcon(jsonAttrs.get("smallIcon").getAsString());
            }
            if (jsonAttrs.has("filepath") && StringUtil.isNotEmpty(jsonAttrs.get("filepath").getAsString())) {
                model.setFilepath(jsonAttrs.get("filepath").getAsString());
            }
            if (jsonAttrs.has("fileSize") && StringUtil.isNotEmpty(jsonAttrs.get("fileSize").getAsString())) {
                model.setFileSize(jsonAttrs.get("fileSize").getAsString());
            }
            if (jsonAttrs.has("fileCode") && StringUtil.isNotEmpty(jsonAttrs.get("fileCode").getAsString())) {
                model.setFileCode(jsonAttrs.get("fileCode").getAsString());
            }

        } catch (JSONException e) {
            // Only org.json's JSONException is caught here, setting ret to "1"; the Exceptions
            // thrown above and any errors from the Gson getAsString calls propagate to the caller.
            model.setRet("1");
            e.printStackTrace();
        }

        return model;
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }
}
