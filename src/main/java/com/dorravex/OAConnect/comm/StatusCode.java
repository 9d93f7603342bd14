package com.dorravex.OAConnect.comm;

/**
 * 状态码
 */
public class StatusCode {

	/**
	 * The first digits group the codes: 101xx/102xx/103xx are request and sign-up states, 201xx
	 * are verification, and 501xx are operation results. Values are compared as whole numbers, so
	 * none may be changed.
	 */
	public final static int CODE_10101 = 10101;// 请求正常
	public final static int CODE_10102 = 10102;// 操作超过时间范围
	public final static int CODE_10103 = 10103;// 报名截止
	public final static int CODE_10201 = 10201;// 报名成功
	public final static int CODE_10202 = 10202;// 申请成功
	public final static int CODE_10203 = 10203;// 已签到
	public final static int CODE_10204 = 10204;// 未申请加入
	public final static int CODE_10205 = 10205;// 已申请入学
	public final static int CODE_10301 = 10301;// 非公共采购查询
	public final static int CODE_10302 = 10302;// 公共采购
	public final static int CODE_10303 = 10303;// 无公共采购查询

	public final static int CODE_20101 = 20101;// 验证码错误或验证码过期
	public final static int CODE_20102 = 20102;// 成功
	public final static int CODE_20103 = 20103;// 验证成功
	public final static int CODE_20104 = 20104;// 请使用最新验证码
	public final static int CODE_20105 = 20105;// 没有获取验证码
	public final static int CODE_20106 = 20106;// 获取令牌错误信息
	public final static int CODE_20107 = 20107;// 参数传输错误

	public final static int CODE_50101 = 50101;// 操作成功
	public final static int CODE_50102 = 50102;// 图片过大
	public final static int CODE_50103 = 50103;// 请求参数不合法
	public final static int CODE_50104 = 50104;// 旧密码不匹配
	public final static int CODE_50105 = 50105;// 图片上传失败
	public final static int CODE_50106 = 50106;// 不存在待处理的数据
	/**
	 * This is the only negative code, so a check for positive status values leaves it out.
	 */
	public final static int CODE_MINUS_100 = -100;// 加载离线消息返回参数错误
}
