/*
 * Holds server result codes as int constants, each named CODE_ followed by its own value, so call
 * sites compare a response code against a name instead of a literal. Codes are grouped by the
 * interface that returns them, such as account authorization, file upload and download,
 * registration, avatar upload and the 19xxx family. The names carry no meaning, so the
 * descriptions beside the constants are what tell codes apart. Some descriptions repeat: CODE_1403
 * and CODE_2201 read alike, as do CODE_10006 and CODE_10007. Only the numeric value identifies
 * which case the server reported.
 */
package com.dorravex.OAConnect.comm;

/**
 * 服务器返回错误code
 */
public class ResultCode {
	// 一般调用错误
	/**
	 * OA账户不存在
	 */
	public static final int CODE_1403 = 1403;

	/**
	 * Has no description of its own; the Javadoc above belongs to CODE_1403.
	 */
	public static final int CODE_1502 = 1502;

	// 用户授权错误
	/**
	 * OA账户不存在
	 */
	public static final int CODE_2201 = 2201;
	/**
	 * 用户无操作权限
	 */
	public static final int CODE_2203 = 2203;
	/**
	 * 用户、文件不存在
	 */
	public static final int CODE_2403 = 2403;
	/**
	 * 用户不存在
	 */
	public static final int CODE_2404 = 2404;
	/**
	 * 授权不存在
	 */
	public static final int CODE_2405 = 2405;

	// 上传(下载)文件接口错误
	/**
	 * 上传成功
	 */
	public static final int CODE_3200 = 3200;
	/**
	 * 上传文件出错
	 */
	public static final int CODE_3201 = 3201;
	/**
	 * 服务器网络断开,连接终止
	 */
	public static final int CODE_3202 = 3202;
	/**
	 * 上传文件不存在或格式不支持
	 */
	public static final int CODE_3203 = 3203;
	/**
	 * 下载文件出错
	 */
	public static final int CODE_3401 = 3401;
	// 文件交换接口
	/**
	 * 解析数据库错误
	 */
	public static final int CODE_3204 = 3204;
	/**
	 * 无更新
	 */
	public static final int CODE_3205 = 3205;
	// 公用接口
	/**
	 * 正常
	 */
	public static final int CODE_3800 = 3800;
	/**
	 * 数据不存在
	 */
	public static final int CODE_3801 = 3801;
	// 手机端接收服务器发送的通知错误
	/**
	 * 手机号不存在
	 */
	public static final int CODE_3002 = 3002;
	/**
	 * These three codes come after the phone-number entry and carry no description of their own.
	 */
	public static final int CODE_3003 = 3003;
	public static final int CODE_3006 = 3006;
	public static final int CODE_3007 = 3007;
	/**
	 * 获取用户令牌成功
	 */
	public static final int CODE_10887 = 10887;
	/**
	 * 验证失败
	 */
	public static final int CODE_10888 = 10888;
	/**
	 * 注册成功
	 */
	public static final int CODE_10889 = 10889;
	/**
	 * 获取用户令牌为null
	 */
	public static final int CODE_10890 = 10890;

	/**
	 * 操作成功
	 */
	public static final int CODE_10002 = 10002;
	/**
	 * 无效的用户名
	 */
	public static final int CODE_10003 = 10003;
	/**
	 * 无效的手机
	 */
	public static final int CODE_10004 = 10004;
	/**
	 * 密码必须为数字
	 */
	public static final int CODE_10005 = 10005;
	/**
	 * 密码必须为6位数字
	 */
	public static final int CODE_10006 = 10006;
	/**
	 * 密码必须为6位数字
	 */
	public static final int CODE_10007 = 10007;
	/**
	 * 两次密码不一致
	 */
	public static final int CODE_10008 = 10008;
	/**
	 * 手机已被注册
	 */
	public static final int CODE_10009 = 10009;
	/**
	 * 不存在的帐号
	 */
	public static final int CODE_10010 = 10010;

	/*
	 *手机上传用户头像上传错误
	 */
	/**
	 * 图片正常
	 */
	public static final int CODE_11200 = 11200;
	/**
	 * 运行错误
	 */
	public static final int CODE_11203 = 11203;
	/**
	 * 字节流为null
	 */
	public static final int CODE_11204 = 11204;
	/**
	 * 上传文件不存在或格式不支持
	 */
	public static final int CODE_11206 = 11206;
	/**
	 * 找不到路径
	 */
	public static final int CODE_11207 = 11207;
	/**
	 * 图片大小有误
	 */
	public static final int CODE_11208 = 11208;


	/**
	 * The 162xxx block has no descriptions, and 162000 is declared after 162008. Field order has
	 * no effect, because each constant is read by name.
	 */
	public static final int CODE_162001 = 162001;
	public static final int CODE_162002 = 162002;
	public static final int CODE_162003 = 162003;
	public static final int CODE_162004 = 162004;
	public static final int CODE_162005 = 162005;
	public static final int CODE_162006 = 162006;
	public static final int CODE_162007 = 162007;
	public static final int CODE_162008 = 162008;
	public static final int CODE_162000 = 162000;
	public static final int CODE_162009 = 162009;

	//身份验证
	public static final int CODE_180001 = 180001;

	// 根据手机号判断手机已存在
	public static final int CODE_19001 = 19001;
	// 获取验证码成功
	public static final int CODE_19004 = 19004;
	// 验证成功
	public static final int CODE_19005 = 19005;
	// 验证失败
	public static final int CODE_19006 = 19006;
	// 修改密码成功
	public static final int CODE_19007 = 19007;
	// 修改密码失败
	public static final int CODE_19008 = 19008;
	// 用户验证成功,返回UserId
	public static final int CODE_19009 = 19009;
	// 获取用户列表在列表输入null
	public static final int CODE_19110 = 19110;
	// 获取用户列表成功
	public static final int CODE_19111 = 19111;
	// 获取验证码时，阿里云返回错误
	public static final int CODE_19113 = 19113;

	/**
	 * From here through CODE_19236, the tagged line comment below a constant describes that
	 * constant. From CODE_19237 on, the tagged comment sits above it instead. Match each
	 * description to a code by the number in its tag, not by where it sits.
	 */
	public static final int CODE_19114 = 19114;
	//（19114）错误原因： Json字符串为空
	public static final int CODE_19115 = 19115;
	//（19115）错误原因： 传回的图片List集合listFile为空
	public static final int CODE_19116 = 19116;
	//（19116）错误原因： 传回的图片List集合listFile大小错误，实际传回为：listFileSize
	public static final int CODE_19117 = 19117;
	//（19117）错误原因： 传回的图片List集合listFile对应的listSuffix大小不匹配，实际传回为：listSuffixSize

	public static final int CODE_19120 = 19120;
	//（19120）错误原因：操作Json数据时出错,该错误编号后面会有简明的错误异常信息返回

	public static final int CODE_19212 = 19212;
	//（19212）错误原因：执行此接口用户的Access-Token不正确

	public static final int CODE_19220 = 19220;
	//（19220）错误原因：subCircleId字段为空，或者字符串非数字类型，而应该为数字类型

	public static final int CODE_19222 = 19222;
	//（19222）错误原因：入参为空

	public static final int CODE_19223 = 19223;
	//（19223）错误原因：用户未申请入学
	public static final int CODE_19224 = 19224;
	//（19224）错误原因：用户已申请入学
	public static final int CODE_19225 = 19225;
	//（19225）错误原因：用户已申请入学并审核通过
	public static final int CODE_19226 = 19226;
	//（19226）错误原因：未找到指定第一个子数据库

	public static final int CODE_19227 = 19227;
	//（19227）错误原因：接口定义信息错误
	public static final int CODE_19228 = 19228;
	//（19228）错误原因：请求参数错误
	public static final int CODE_19229 = 19229;
//    （19229）错误原因：数组长度错误，实际长度为actualLength
	public static final int CODE_19230 = 19230;
//	（19230）错误原因：数组长度不足
	public static final int CODE_19231 = 19231;
//	（19231）错误原因：未上传用户的Access-Token

	public static final int CODE_19232 = 19232;
//	（19232）错误原因：执行此接口用户的Access-Token为空

	public static final int CODE_19236 = 19236;
	//（19236）错误原因：号码不符合规范



	//（19237）错误原因：用户不存在
	public static final int CODE_19237 = 19237;

	//（19238）错误原因：手机号有效证件已存在

	public static final int CODE_19238 = 19238;
//（19239）错误原因：用户没有相关权限

	public static final int CODE_19239 = 19239;
//	（19240）错误原因：操作人信息不存在

	public static final int CODE_19240 = 19240;

	// 获取更新信息成功
	public static final int CODE_20001 = 20001;
	// 上传App更新包成功
	public static final int CODE_20002 = 20002;
	// 获取手机号获取用户姓名成功
	public static final int CODE_20003 = 20003;

}
