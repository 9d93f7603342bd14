package com.dorravex.OAConnect.webbrower;

/**
 * Constants carry no values, so any use relies on their names and order; renaming or reordering
 * them changes name() and ordinal().
 */
public enum JSFunctionEnum {
	getLocation,      //地图获取经纬度
	chooseImage,      //选择图片
	jsUserinfo, //用户信息接口
	jsPublicAccountinfo, // 公众号信息
	jsToPublicAccountChat,//跳转到 公众号对话页
	jsWebId,//调用ID
	jsWebToInfoChatPublic,//跳转公众号主页面
	jsWebToRecordChatPublic,//跳转公众号临时聊天界面
	jsRescan,      //重新扫码
	jsLogin,       //登录
	jsLogout,      //登出
	jsReload,      //刷新
	jsDownload,    //下载
	jsBack,       //返回按钮
	jsToPersonChat,       //扫码后跳转会话
	jsShareNet,    //分享到外网
	jsMakeCall,    //拨打电话
	sweepQrcode,   //扫描二维码
	sendToContact, //转发给好友
	commentArticles,
	replayComment,
	measureArea,
	uploadVideo2Qiniu,
    openZjsWin,
    closeZjsWin,
    showPublicEntrance, //公众号入口显示
    resultAreaChoice,//地区选择器
    openCirclePostInfo, //打开随身圈帖子详情页
	zntLogOut,  //修改密码登出
	zntShareToCircle,  //分享链接/图片/视频到随身圈
	openH5Win,	//打开H5界面
	getNetworkType,//获取网络类型
	showToast,//显示Toast信息
	batchChooseImage,//多图上传七牛服务器
	poiNavi,//地点导航
	openZnbcWin,//打开能力句选择界面
	exitTips,              //提示退出
	toLogin,//去登录
	browseImage,//预览图片
	publishSuccess,//随身帖发布成功
	closeWin,
	getWXNativeInfo,//获取微信信息
	JSFunctionEnum,
	payWX4JRCashier,
	openCircleById,
	uploadImage2Qiniu,             //七牛显示图片选择
	closeWinConfirm,
	uploadVideo
}
