/*
 * Turns chat message JSON strings into MsgDataJsonModel objects, and builds the outgoing JSON
 * strings for file forwards and for personal or public account cards. parseJson reads the
 * top-level type, childType, data and card keys. It then passes the whole string again to
 * parseSystemData for the system type or to parseItemList otherwise, and to parseCardData for
 * notice messages. Every parser copies a field only when its key is present and its string value
 * is non-empty, so absent keys leave the model's defaults in place. The builders concatenate JSON
 * by hand, pass each dynamic value through jsonText, and write the same cardType codes that
 * parseItemList maps back to CardTypeEnum.
 */
package com.dorravex.OAConnect.Manager.parser;

import android.content.Context;
import android.text.TextUtils;

import com.dorravex.OAConnect.Data.CardTypeEnum;
import com.dorravex.OAConnect.Data.MsgDataJsonChildTypeEnum;
import com.dorravex.OAConnect.Data.MsgDataJsonDataFunctionEnum;
import com.dorravex.OAConnect.Data.MsgDataJsonDataSystemFunctionEnum;
import com.dorravex.OAConnect.Data.MsgDataJsonEnum;
import com.dorravex.OAConnect.Manager.business.UploadManager;
import com.dorravex.OAConnect.Model.PublicAccountModel;
import com.dorravex.OAConnect.Model.UploadModel;
import com.dorravex.OAConnect.Model.chat.MsgDataJsonItemBaseModel;
import com.dorravex.OAConnect.Model.chat.MsgDataJsonItemCardModel;
import com.dorravex.OAConnect.Model.chat.MsgDataJsonItemModel;
import com.dorravex.OAConnect.Model.chat.MsgDataJsonItemSystemModel;
import com.dorravex.OAConnect.Model.chat.MsgDataJsonModel;
import com.dorravex.OAConnect.Model.contact.Contacts_Model;
import com.dorravex.OAConnect.Util.AppLog;
import com.dorravex.OAConnect.Util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作用 用于解析和生成消息json
 */
public class MsgDataJsonManager
{
    /**
     * Shared instance, created on the first getInstance call and returned on every later call.
     */
    static MsgDataJsonManager instance ;
    /**
     * 创建实例
     * @return MsgDataJsonManager
     */
    public static MsgDataJsonManager getInstance() {
        if (instance == null)
            instance = new MsgDataJsonManager();
        return instance;
    }

    /**
     * Returns null for an empty string. strResult must not be null, because equals is called on
     * it. Malformed JSON is caught and logged, and the model is still returned with only the
     * fields set before the failure, which is none when the string cannot be parsed at all.
     */
    public com.dorravex.OAConnect.Model.chat.MsgDataJsonModel parseJson(String strResult) {
        com.dorravex.OAConnect.Model.chat.MsgDataJsonModel model = new com.dorravex.OAConnect.Model.chat.MsgDataJsonModel();
        try {
        	if(strResult.equals("")){
        		model = null;
        	}else{
                JSONObject jsonObjs = new JSONObject(strResult);
                if (jsonObjs != null) {
                    if (jsonObjs.has("type") && StringUtil.isNotEmpty(jsonObjs.getString("type").toString())) {
                        // Only the type value is trimmed before its enum lookup; childType is
                        // passed to its lookup as received.
                        model.setType(MsgDataJsonEnum.getEnum(jsonObjs.getString("type").trim()));
                    }
                    
                    if (jsonObjs.has("childType") && StringUtil.isNotEmpty(jsonObjs.getString("childType").toString())) {
                        model.setChildType(MsgDataJsonChildTypeEnum.getEnum(jsonObjs.getString("childType")));
                    }
                    // The non-empty test here only decides whether to parse; both helpers re-parse
                    // the full strResult and read data themselves. A system message's data is read
                    // as one object, and every other message, including one whose type is missing
                    // or unknown, goes through parseItemList.
                    if (jsonObjs.has("data") && StringUtil.isNotEmpty(jsonObjs.getString("data").toString())) {
                        if (model.getType() != null && model.getType().toString().equals(MsgDataJsonEnum.system.toString())) {
                            model.setData(parseSystemData(strResult));
                        } else {
                            model.setData(parseItemList(new com.dorravex.OAConnect.Model.chat.MsgDataJsonItemBaseModel(), strResult));
                        }
                    }

                    // 如果是通告类型时，解析出卡片对象
                    if (model.getType() != null && model.getType().toString().equals(MsgDataJsonEnum.notice.toString())) {
                        // A card key with a non-empty value is parsed as the card; only when it is
                        // absent or empty is a card derived from the data list.
                        if (jsonObjs.has("card") && StringUtil.isNotEmpty(jsonObjs.getString("card").toString())) {
                            model.setCardData(parseCardData(strResult));
                        } else {
                            // 没有卡片时，用第一条数据生成卡片
                            try{
                                // An empty list makes get(0) throw IndexOutOfBoundsException,
                                // which the surrounding catch absorbs, leaving the card data
                                // unset. The cast below holds because notice data always comes
                                // from parseItemList, which only creates MsgDataJsonItemModel
                                // entries.
                                if(model.getData() != null && model.getData().get(0) != null){
                                    MsgDataJsonItemCardModel CardModel = new MsgDataJsonItemCardModel();
                                    // The first item's title becomes the card's top title, its
                                    // content the text under it, its imgurl the centre image and
                                    // its url the card link.
                                    CardModel.topTitle = model.getData().get(0).title;
                                    CardModel.centerTopTxt = model.getData().get(0).content;
                                    CardModel.centerImgUrl = ((MsgDataJsonItemModel) model.getData().get(0)).imgurl;
                                    CardModel.url = model.getData().get(0).url;
                                    model.setCardData(CardModel);
                                }
                            }catch (Exception ext){
                                ext.printStackTrace();
                            }
                        }
                    }
                }
        	}
        } catch (JSONException e) {
            e.printStackTrace();
            AppLog.error("MsgDataJsonManager Jsons parse error !");
        }

        return model;
    }

    //解析item的Json
    private <T> List<T> parseItemList(T clazz, String strResult) {
        // Returns a list of MsgDataJsonItemModel cast to T, and never null, because objs is
        // assigned before anything can throw. The data key is first read as an array, producing
        // one model per element. If that throws, because data is an object or an element is not an
        // object, the catch re-reads data as a single object and adds one model.
        List<T> objs = null;
        try {
            objs = new ArrayList<T>();
            try
            {
                JSONObject jsons = new JSONObject(strResult);
                JSONArray jsonObjs = jsons.getJSONArray("data");
                // An empty data array yields an empty list without taking the fallback path.
                if (jsonObjs != null && jsonObjs.length() > 0) {
                    for (int i = 0; i < jsonObjs.length(); i++) {
                        // A non-object element makes this cast throw ClassCastException, which
                        // sends control to the single-object fallback below.
                        JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
                        com.dorravex.OAConnect.Model.chat.MsgDataJsonItemModel model = new com.dorravex.OAConnect.Model.chat.MsgDataJsonItemModel();
                        // title and content go through decodeText; the other string fields are
                        // stored exactly as received.
                        if (jsonObj.has("imgurl") && StringUtil.isNotEmpty(jsonObj.getString("imgurl").toString())) {
                            model.setimgurl(jsonObj.getString("imgurl").toString());
                        }
                        if (jsonObj.has("title") && StringUtil.isNotEmpty(jsonObj.getString("title").toString())) {
                            model.settitle(decodeText(jsonObj.getString("title").toString()));
                        }
                        if (jsonObj.has("url") && StringUtil.isNotEmpty(jsonObj.getString("url").toString())) {
                            model.seturl(jsonObj.getString("url").toString());
                        }
                        if (jsonObj.has("content") && StringUtil.isNotEmpty(jsonObj.getString("content").toString())) {
                            model.setcontent(decodeText(jsonObj.getString("content").toString()));
                        }
                        if (jsonObj.has("isimg") && StringUtil.isNotEmpty(jsonObj.getString("isimg").toString())) {
                            model.setisimg(jsonObj.getString("isimg").toString());
                        }
                        if (jsonObj.has("size") && StringUtil.isNotEmpty(jsonObj.getString("size").toString())) {
                            model.setSize(jsonObj.getString("size").toString());
                        }
                        if (jsonObj.has("time") && StringUtil.isNotEmpty(jsonObj.getString("time").toString())) {
                            AppLog.info("datetimer2:" + jsonObj.getString("time").toString());
                            model.setDateTimer(jsonObj.getString("time").toString());
                        }
                        if (jsonObj.has("function") && StringUtil.isNotEmpty(jsonObj.getString("function").toString())) {
                            model.setFunction(MsgDataJsonDataFunctionEnum.getEnum(jsonObj.getString("function").toString()));
                        }
                        // cardType 1 maps to user and 2 to publicAccount, matching what
                        // buildCardJson and buildPublicAccountCardJson write. Any other value
                        // leaves the card type unset.
                        if (jsonObj.has("cardType") && StringUtil.isNotEmpty(jsonObj.getString("cardType").toString())) {
                            if (jsonObj.getString("cardType").toString().equals("1")) {
                                model.setCardTyp(CardTypeEnum.user);
                            } else if (jsonObj.getString("cardType").toString().equals("2")) {
                                model.setCardTyp(CardTypeEnum.publicAccount);
                            }
                        }
                        // id becomes the card id, which the card builders fill with the archive id
                        // or the public account id.
                        if (jsonObj.has("id") && StringUtil.isNotEmpty(jsonObj.getString("id").toString())) {
                            model.setCardID(jsonObj.getString("id").toString());
                        }
                        // bigImg is set to an empty string when absent, rather than left at the
                        // model's default.
                        if (jsonObj.has("bigImg") && StringUtil.isNotEmpty(jsonObj.getString("bigImg").toString())) {
                            model.setBigImg(jsonObj.getString("bigImg").toString());
                        } else {
                            model.setBigImg("");
                        }
                        // Unchecked cast; the list holds MsgDataJsonItemModel objects whatever T
                        // is.
                        objs.add((T) model);
                    }
                }
            }catch (Exception e)
            {
                // data 不是数组时，按单个对象解析
                e.printStackTrace();
                // Items added by the array loop before a failure stay in objs. If data was an
                // array with a bad element, getJSONObject below throws JSONException and the
                // method returns just those earlier items. This branch reads no function or
                // bigImg, unlike the array loop.
                com.dorravex.OAConnect.Model.chat.MsgDataJsonItemModel model = new com.dorravex.OAConnect.Model.chat.MsgDataJsonItemModel();
                // A leading byte order mark is stripped before this second parse.
                String strResult1 = removeBom(strResult);
                JSONObject jsons = new JSONObject(strResult1);
                JSONObject jsonObj =  jsons.getJSONObject("data");
                if (jsonObj.has("imgurl") && StringUtil.isNotEmpty(jsonObj.getString("imgurl").toString())) {
                    model.setimgurl(jsonObj.getString("imgurl").toString());
                }
                if (jsonObj.has("title") && StringUtil.isNotEmpty(jsonObj.getString("title").toString())) {
                    model.settitle(decodeText(jsonObj.getString("title").toString()));
                }
                if (jsonObj.has("url") && StringUtil.isNotEmpty(jsonObj.getString("url").toString())) {
                    model.seturl(jsonObj.getString("url").toString());
                }
                if (jsonObj.has("content") && StringUtil.isNotEmpty(jsonObj.getString("content").toString())) {
                    model.setcontent(decodeText(jsonObj.getString("content").toString()));
                }
                if (jsonObj.has("isimg") && StringUtil.isNotEmpty(jsonObj.getString("isimg").toString())) {
                    model.setisimg(jsonObj.getString("isimg").toString());
                }
                if (jsonObj.has("size") && StringUtil.isNotEmpty(jsonObj.getString("size").toString())) {
                    model.setSize(jsonObj.getString("size").toString());
                }
                if (jsonObj.has("time") && StringUtil.isNotEmpty(jsonObj.getString("time").toString())) {
                    model.setDateTimer(jsonObj.getString("time").toString());
                }
                if (jsonObj.has("cardType") && StringUtil.isNotEmpty(jsonObj.getString("cardType").toString())) {
                    if (jsonObj.getString("cardType").toString().equals("1")) {
                        model.setCardTyp(CardTypeEnum.user);
                    } else if (jsonObj.getString("cardType").toString().equals("2")) {
                        model.setCardTyp(CardTypeEnum.publicAccount);
                    }
                }
                if (jsonObj.has("id") && StringUtil.isNotEmpty(jsonObj.getString("id").toString())) {
                    model.setCardID(jsonObj.getString("id").toString());
                }
                objs.add((T) model);
            }
        } catch (JSONException e) {
            // Reached when data is neither an array nor an object, or when the fallback fails; the
            // list built so far is returned, possibly empty.
            AppLog.error("Jsons parse error !");
            e.printStackTrace();
        }

        return objs;
    }
    /**
     * Removes a single leading U+FEFF byte order mark, and only one. Null or empty input is
     * returned unchanged.
     */
    public final String removeBom(String data) {
        if (TextUtils.isEmpty(data)) {
            return data;
        }
        if (data.startsWith("\uFEFF")) {
            return data.substring(1);
        } else {
            return data;
        }
    }


    //解析卡片的Json
    private com.dorravex.OAConnect.Model.chat.MsgDataJsonItemCardModel parseCardData(String strResult) {
        // A missing or non-object card throws JSONException, which is caught here, so an empty
        // card model is returned. function is parsed with Integer.parseInt; a non-numeric value
        // throws NumberFormatException, which neither this method nor parseJson catches.
        com.dorravex.OAConnect.Model.chat.MsgDataJsonItemCardModel model = new com.dorravex.OAConnect.Model.chat.MsgDataJsonItemCardModel();
        JSONObject jsons;
        try {
            jsons = new JSONObject(strResult);
            JSONObject jsonObj =  jsons.getJSONObject("card");
            if (jsonObj.has("function") && StringUtil.isNotEmpty(jsonObj.getString("function").toString())) {
                model.setFunction(MsgDataJsonItemCardModel.function_enum.getFunctionEnum(Integer.parseInt(jsonObj.getString("function").toString())));
            }
            if (jsonObj.has("expand") && StringUtil.isNotEmpty(jsonObj.getString("expand").toString())) {
                model.setExpand(jsonObj.getString("expand").toString());
            }
            if (jsonObj.has("topTitle") && StringUtil.isNotEmpty(jsonObj.getString("topTitle").toString())) {
                // Card text fields pass through StringUtil.formatText before decodeText, whereas
                // item and system fields are only decoded.
                model.setTopTitle(decodeText(StringUtil.formatText(jsonObj.getString("topTitle").toString())));
            }
            if (jsonObj.has("centerTopTxt") && StringUtil.isNotEmpty(jsonObj.getString("centerTopTxt").toString())) {
                model.setCenterTopTxt(decodeText(StringUtil.formatText(jsonObj.getString("centerTopTxt").toString())));
            }
            if (jsonObj.has("centerImg") && StringUtil.isNotEmpty(jsonObj.getString("centerImg").toString())) {
                // The JSON key is centerImg, stored as the centre image URL.
                model.setCenterImgUrl(jsonObj.getString("centerImg").toString());
            }
            if (jsonObj.has("centerBottomTxt") && StringUtil.isNotEmpty(jsonObj.getString("centerBottomTxt").toString())) {
                model.setCenterBottomTxt(decodeText(StringUtil.formatText(jsonObj.getString("centerBottomTxt").toString())));
            }
            if (jsonObj.has("bottomTitle") && StringUtil.isNotEmpty(jsonObj.getString("bottomTitle").toString())) {
                model.setBottomTitle(decodeText(StringUtil.formatText(jsonObj.getString("bottomTitle").toString())));
            }
            if (jsonObj.has("url") && StringUtil.isNotEmpty(jsonObj.getString("url").toString())) {
                model.setUrl(jsonObj.getString("url").toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return model;
    }

    //解析系统类型的Json
    public List<com.dorravex.OAConnect.Model.chat.MsgDataJsonItemBaseModel> parseSystemData(String strResult) {
        // Returns one system model when data is an object. The list is empty when reading data
        // fails, since the add comes after every read.
        List<com.dorravex.OAConnect.Model.chat.MsgDataJsonItemBaseModel> modelist = new ArrayList<com.dorravex.OAConnect.Model.chat.MsgDataJsonItemBaseModel>();
        com.dorravex.OAConnect.Model.chat.MsgDataJsonItemSystemModel model = new com.dorravex.OAConnect.Model.chat.MsgDataJsonItemSystemModel();
        try {
            JSONObject jsons = new JSONObject(strResult);
            JSONObject jsonObj =  jsons.getJSONObject("data");
            if (jsonObj.has("function") && StringUtil.isNotEmpty(jsonObj.getString("function").toString())) {
                model.setFunction(MsgDataJsonDataSystemFunctionEnum.getEnum(jsonObj.getString("function").toString()));
            }
            if (jsonObj.has("id") && StringUtil.isNotEmpty(jsonObj.getString("id").toString())) {
                model.setId(jsonObj.getString("id").toString());
            }
            if (jsonObj.has("title") && StringUtil.isNotEmpty(jsonObj.getString("title").toString())) {
                // title is stored as received, while article_title, content and anonymous are
                // decoded.
                model.setTitle(jsonObj.getString("title").toString());
            }
            if (jsonObj.has("article_title") && StringUtil.isNotEmpty(jsonObj.getString("article_title").toString())) {
                model.setArticle_title(decodeText(jsonObj.getString("article_title").toString()));
            }
            if (jsonObj.has("content") && StringUtil.isNotEmpty(jsonObj.getString("content").toString())) {
                model.setContent(decodeText(jsonObj.getString("content").toString()));
            }
            if (jsonObj.has("url") && StringUtil.isNotEmpty(jsonObj.getString("url").toString())) {
                model.setUrl(jsonObj.getString("url").toString());
            }
            if (jsonObj.has("anonymous") && StringUtil.isNotEmpty(jsonObj.getString("anonymous").toString())) {
                model.setAnonymous(decodeText(jsonObj.getString("anonymous").toString()));
            }
            if (jsonObj.has("archive_id") && StringUtil.isNotEmpty(jsonObj.getString("archive_id").toString())) {
                model.setArchive_id(jsonObj.getString("archive_id").toString());
            }
            if (jsonObj.has("head_icon") && StringUtil.isNotEmpty(jsonObj.getString("head_icon").toString())) {
                model.setHead_icon(jsonObj.getString("head_icon").toString());
            }
            if (jsonObj.has("time") && StringUtil.isNotEmpty(jsonObj.getString("time").toString())) {
                model.setDateTimer(jsonObj.getString("time").toString());
            }
            if (jsonObj.has("imgUrl") && StringUtil.isNotEmpty(jsonObj.getString("imgUrl").toString())) {
                // The imgUrl key, spelled with a capital U unlike imgurl in item data, becomes the
                // notify image path.
                model.setNotifytImagePath(jsonObj.getString("imgUrl").toString());
            }
            modelist.add(model);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return modelist;
    }

    private String decodeText(String value){
    	String ret = "";
    	// Shared by all parsers for text fields; the result is whatever StringUtil.decode returns.
    	ret = StringUtil.decode(value);
    	return ret;
    }
    /**
     * Escapes a value for placement inside a JSON string literal.
     */
    private static String jsonText(Object value){
    	// quote wraps the text in double quotes and escapes quotes, backslashes and control
    	// characters, and the substring drops the outer quotes. Example: say "hi" becomes "say
    	// \"hi\"" after quote and say \"hi\" after the substring. A null value becomes the text
    	// null through String.valueOf.
    	String quoted = JSONObject.quote(String.valueOf(value));
    	return quoted.substring(1, quoted.length() - 1);
    }
    /**
     * 将文件转发消息转成json格式
     */
    public String buildFileForwardJson(UploadModel uploadModel){
    	// Produces {type:forwarding, childType:file, data:{content, title, imgurl, url, size}}.
    	// The file name goes in content, title is a fixed label, and size is written as a string.
    	String json_data = "";
    	json_data += "{";
    	json_data += "\"type\":\"forwarding\",";
    	json_data += "\"childType\":\"file\",";
    	json_data += "\"data\":{";
    	json_data += "\"content\":\""+jsonText(uploadModel.getFileName())+"\",";
    	json_data += "\"title\":\"文件\",";
    	json_data += "\"imgurl\":\""+jsonText(uploadModel.getSmallIcon())+"\",";
    	json_data += "\"url\":\""+jsonText(uploadModel.getFilepath())+"\",";
    	json_data += "\"size\":\""+jsonText(uploadModel.getFileSize())+"\"";
    	json_data += "}";
    	json_data += "}";
    	return json_data;
    }
    
    /**
     * 将个人名片消息转成json格式
     */
    public String buildCardJson(Contacts_Model uploadModel){
    	// cardType 1 marks a personal card. The nickname goes to content, the head icon to imgurl
    	// and the archive id to id, which are the fields parseItemList reads back.
    	String json_data = "";
    	json_data += "{";
    	json_data += "\"type\":\"card\",";
    	json_data += "\"data\":{";
    	json_data += "\"content\":\""+jsonText(uploadModel.getNickName())+"\",";
    	json_data += "\"title\":\"个人名片\",";
    	json_data += "\"imgurl\":\""+jsonText(uploadModel.getHeadIcon())+"\",";
    	json_data += "\"id\":\""+jsonText(uploadModel.getArchiveId())+"\",";
    	json_data += "\"cardType\":\"1\"";
    	json_data += "}";
    	json_data += "}";
    	return json_data;
    }
    
    /**
     * 将公共帐号消息转成json格式
     */
    public String buildPublicAccountCardJson(PublicAccountModel uploadModel){
    	// Same shape as the personal card, but with cardType 2 and the public account's name, main
    	// icon and account id.
    	String json_data = "";
    	json_data += "{";
    	json_data += "\"type\":\"card\",";
    	json_data += "\"data\":{";
    	json_data += "\"content\":\""+jsonText(uploadModel.getaccount_name())+"\",";
    	json_data += "\"title\":\"公共帐号名片\",";
    	json_data += "\"imgurl\":\""+jsonText(uploadModel.getaccount_mainico())+"\",";
    	json_data += "\"id\":\""+jsonText(uploadModel.getaccount_accountid())+"\",";
    	json_data += "\"cardType\":\"2\"";
    	json_data += "}";
    	json_data += "}";
    	return json_data;
    }
    /**
     * 将文件上传结果转发消息转成json格式
     */
    public String buildUploadForwardJson(String json_return,Context mctx){
    	// If parseUploadResult throws, the exception is logged and uploadModel stays null, so an
    	// empty string is returned.
    	UploadModel uploadModel = null;
    	try {
			uploadModel = UploadManager.parseUploadResult(json_return,mctx);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	String json_data = "";
    	if(uploadModel!=null){
    	// The result begins with the text data: ahead of the object. Here the file name goes in
    	// title and content is empty, the reverse of buildFileForwardJson, and no size is written.
    	json_data += "data:";
        json_data += "{";
        json_data += "\"type\":\" forwarding\",";
        json_data += "\"childType\":\"file\",";
        json_data += "\"data\":{";
        json_data += "\"title\":\""+jsonText(uploadModel.getFileName())+"\",";
        json_data += "\"content\":\"\",";
        json_data += "\"imgurl\":\""+jsonText(uploadModel.getSmallIcon())+"\",";
        json_data += "\"url\":\""+jsonText(uploadModel.getFilepath())+"\"";
        json_data += "}";
        json_data += "}";
    	}
    	return json_data;
    }
}
