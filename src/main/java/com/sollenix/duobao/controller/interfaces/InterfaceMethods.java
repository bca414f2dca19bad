/*
 * Names the numeric method codes sent with each request. InterfaceUtil posts the code as the
 * "method" part, and handleResult copies the method number the server returns into Message.arg2,
 * so a handler tells replies apart by comparing arg2 against these constants. Two constants with
 * the same value could not be told apart that way.
 */
package com.sollenix.duobao.controller.interfaces;

public class InterfaceMethods {
	
	/**
	 * This is the code UserInfo.Logout posts; that call passes no handler, so its reply is not
	 * delivered.
	 */
	public static final int nLogOutMethod=20002;//用户注销，退出
	
	public static final int nRegMethod=20003;//注册
	public static final int nRealNameChangeMethod=20004;//修改真实姓名
	public static final int nPayPwdChangeMethod=20005;//修改支付密码或忘记）
	public static final int nUserPwdChangeMethod=20006;//修改用户密码(忘记或修改)
	public static final int nUserBankBindMethod=20007;//用户绑定银行卡
	public static final int nUserMoneyMethod=20008;//获得用户金额(矿币)
	public static final int nUserTotleEarningsMethod=20009;//根据用户id获得用户总收益
	public static final int nUserTotleLuckyMethod=20011;//根据用户id获取用户总抽奖次数
	public static final int nUserUselyLuckyMethod=20012;//根据用户id获取可用抽奖次数
	public static final int nUserLuckyMethod=20013;//抽奖次数兑换（投资金额）
	public static final int nUserUselyAnnualMethod=20015;//根据用户id获取可用投资额度（年化标的可用额度）
	public static final int nUserTenderListMethod=20016;//全部投标记录列表方法
	public static final int nUserTenderOverMethod=20017;//投标返回结果列表
	public static final int nUserTimeOutLuckyMethod=20018;//根据用户ID获取过期获得的抽奖次数
	public static final int nUserBankInfoMethod=20019;//获得用户银行卡信息
	/**
	 * nListMethod and nHomeInfoMethod carry different codes, so a handler must compare against the
	 * one its own request used.
	 */
	public static final int nListMethod=20020;//获得首页信息
	public static final int nSingleListMethod=20021;//获得标列表
	public static final int nPayListMethod=21007;//买了又买
	public static final int nStoreMethod=20037;//获得店铺列表
	public static final int nFoundMethod=20035;//获得竞猜和秒杀列表
	public static final int nSmsMethod=20030;//发送验证码
	public static final int nHomeInfoMethod=20000;//获得首页信息
	public static final int nLoginMethod=20001;//用户登录
	public static final int nRechargeMethod=20040;//用户矿币充值
	public static final int nRechargeRecordMethod=20041;//用户矿币充值记录
	public static final int nTenderAutoSetting=20044;//设置自动投标信息
	public static final int nTenderAutoInfo=20045;//获得自动投标信息
	public static final int nTenderRecordList=20056;//个人交易记录
	public static final int nWithDrawBankMethod=20051;//用户获得银行绑定信息
	public static final int nWithDrawCancelMethod=20053;//用户撤销提现
	public static final int nWithDrawRecordMethod=20052;//用户提现列表
	public static final int nUserLevelMethod=20057;//用户ID获取初级账户待办事项
	public static final int nExperienceSwitch=20060;//获取体验金开关（活动状态）
	public static final int nExperienceAccount=20061;//用户ID获取个人体验金账户
	public static final int nExperienceList=20062;//用户间获取体验金列表
	public static final int nExperienceContent=20063;//根据体验标ID获取详情
	public static final int nExperienceTenderRecord=20064;//根据体验标ID获取投标人列表
	public static final int nExperienceTender=20065;//体验标体验参与方法
	public static final int nFlowList=20066;//根据用户获取流转表列表
	public static final int nFlowGet=20067;//根据流转标id获取流转标信息
	public static final int nRegNotice=20034;//注册公告
	

	
	
	
	

	/**
	 * Values are not in numeric order and the 20xxx and 21xxx groups interleave in the file, so
	 * check every constant here before picking a new code.
	 */
	public static final int nRecommendFriendMethod=21015;//添加邀请好友
	public static final int nRecommendInfoMethod=21014;//获得邀请列表
	public static final int nSingleRecordMethod=21013;//获得单个标投标记录
	public static final int nUserInfoMethod=21011;//获得登录用户资料
	public static final int nSingleInvestMethod=21009;//获得单个标投标记录
	public static final int nPayOrderIdMethod=21039;//获得付款订单号
	
	
	
	
	public static final int nLotteryMethod=21000;//获得抽奖状态
	public static final int nFoundNewsMethod=21001;//获得秒杀列表
	public static final int nHotListMethod=21002;//热门竞猜
	public static final int nRegAgreeMentMethod=21003;//注册协议
	
	public static final int nWinnerHistoryMethod=21004;//最新得主列表
	public static final int nWinnerCodeMethod=21005;//获得得主人幸运号
	public static final int nWinnerBaskMethod=21006;//获得得主晒单详细信息
	
	public static final int nUserPwdForgetMethod=21010;//修改密码通过邮箱方式
	public static final int nChangeHeadPicMethod=21012;

	public static final int nBindMailMethod=21018;//修改邮箱
	public static final int nEmailCodeMethod=21017;//发送验证码至邮箱
	public static final int nChangeNameMethod=21019;//修改昵称
	public static final int nBindPhoneMethod=21020;//重新绑定手机

	public static final int nAddressListMethod=21021;//获得地址列表
	public static final int nAddressChangeMethod=21022;//添加修改地址

	public static final int nUserAccountRecordMethod=21023;//个人账户记录
	public static final int nUserTenderRecordMethod=21024;//获得个人所有中标记录
	public static final int nUserLuckyListMethod=21025;//获得个人积分列表
	public static final int nTenderGetMethod=21026;//获得商品(单项)
	public static final int nTenderBaskMethod=21027;//获得投后晒单
	public static final int nBaskTalkListMethod=21028;//获得晒单评论列表
	public static final int nBaskAddMethod=21029;//添加晒单
	public static final int nBaskTalkMethod=21030;//获得投后晒单
	public static final int nBaskSingleMethod=21031;//根据晒单id获取晒单信息
	public static final int nAboutUsMethod=21032;//关于我们
	public static final int nUserSingleInfoMethod=21033;//获得个人所有中标记录
	public static final int nConfirmGetMethod=21034;//确认收货
	public static final int nSignInfoMethod=21035;//签到信息
	public static final int nSignAddMethod=21036;//签到
	public static final int nProductMenuMethod=21037;//获得一级栏目
	public static final int nCartRefreshMethod=21038;//刷新购物车
}
