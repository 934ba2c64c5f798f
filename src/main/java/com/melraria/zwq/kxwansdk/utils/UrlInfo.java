/*
 * Holds the server endpoint paths the SDK calls, each built by appending a fixed suffix to a
 * shared prefix and returned by a plain getter. The prefix is copied from TrendsName.PREFIX into
 * wan when an instance is constructed, so PREFIX must be set before the object is created. Later
 * changes to PREFIX or to wan do not reach the paths of an existing instance. The paths are
 * computed during construction in declaration order, so wan must stay declared above every path
 * that uses it, or those paths would start with null.
 */
package com.melraria.zwq.kxwansdk.utils;

import java.io.Serializable;

public class UrlInfo implements Serializable {

	/**
	 * The fixed version id lets serialized instances still be read after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 1L;

	// 接口前缀
	public String wan = TrendsName.PREFIX;
	
	//游客模式
	private final String VISITORLOGINPATH = wan+"/visitorLogin";

	// 获取验证码接口
	private final String CODEPATH = wan + "/code";
	
	/**
	 * With PREFIX set to "/api" before construction, this becomes "/api/phoneLogin".
	 */
	private final String PHONELOGINPATH = wan +"/phoneLogin";
	
	/**
	 * Nests under the phone-login path but is spelled out rather than built from PHONELOGINPATH,
	 * so the two suffixes must be kept in step by hand.
	 */
	private final String PHONELOGINCODEPATH = wan +"/phoneLogin/code";

	// 登录链接
	private final String LOGINPATH = wan + "/login";

	// 注册账号
	private final String SIGNLOGINPATH = wan + "/signLogin";
	
	//注销账号
	private final String LOGINOUTPATH = wan +"/loginOut";

	// 找回密码
	private final String PASSWORDFINDPATH = wan + "/passwordFind";

	// 判断手机验证码是否正确
	private final String CODECHECKPATH = wan + "/codeCheck";

	// 更新密码链接
	private final String PASSWORDUPDATEPATH = wan + "/passwordFind/update";
	
	// 获取TOKEN接口
	private final String TOKENPATH = wan + "/token";
	
	// 获取角色数据接口
	private final String ROLEPATH = wan + "/role";
	
	// 获取支付类型接口
	private final String PAYPATH = wan + "/pay";
	
	// 获取用户信息接口
	private final String UINFOPATH = wan + "/uinfo";
	
	// 获取初始化接口
	private final String INITPATH = wan + "/init";
	
	// 注册接口
	private final String REGISTERPATH = wan + "/register";
	
	// 绑定手机接口
	private final String BINDPHONEPATH = wan + "/bindPhone";
    
	// 检测更新接口
	private final String CHECKPATH = wan + "/log/An";
	
	//获取账号信息信息
	private final String ACCOUNTINFOPATH = wan+"/uinfoBtn";
	
	//实名
	private final String REALNAMEPATH= wan +"/realName";
	
	//绑定邮箱
	private final String BINDMAILPATH = wan+"/bindEmail";
	
	//重置密码路径
	private final String RESTPWDPATH =wan+"/resetPassWord";
	
	//获取绑定邮箱验证码
	private final String USERCODEPATH = wan+"/userCode";

	//找回密码验证邮箱
	private final String EMAILCODEPATH = wan+"/emailCode";
	
	//游客绑定手机
	private final String VISITORPHONEPATH = wan+"/visitorPhone";
	
	//注册用户绑定手机号
	private final String BINDPHONEAGAINPATH = wan +"/bindPhoneAgain";
	
	
	
	
	
	
	/**
	 * Like every getter below, returns the string fixed at construction, not one rebuilt from the
	 * current prefix.
	 */
	public String getEMAILCODEPATH() {
		return EMAILCODEPATH;
	}

	public String getVISITORPHONEPATH() {
		return VISITORPHONEPATH;
	}

	public String getBINDPHONEAGAINPATH() {
		return BINDPHONEAGAINPATH;
	}

	public String getREALNAMEPATH() {
		return REALNAMEPATH;
	}




	public String getBINDMAILPATH() {
		return BINDMAILPATH;
	}




	public String getRESTPWDPATH() {
		return RESTPWDPATH;
	}




	public String getUSERCODEPATH() {
		return USERCODEPATH;
	}




	public String getVISITORLOGINPATH() {
		return VISITORLOGINPATH;
	}




	public String getPHONELOGINPATH() {
		return PHONELOGINPATH;
	}




	public String getCODEPATH() {
		return CODEPATH;
	}




	public String getPHONELOGINCODEPATH() {
		return PHONELOGINCODEPATH;
	}




	public String getLOGINPATH() {
		return LOGINPATH;
	}




	public String getSIGNLOGINPATH() {
		return SIGNLOGINPATH;
	}




	public String getLOGINOUTPATH() {
		return LOGINOUTPATH;
	}




	public String getPASSWORDFINDPATH() {
		return PASSWORDFINDPATH;
	}




	public String getCODECHECKPATH() {
		return CODECHECKPATH;
	}




	public String getPASSWORDUPDATEPATH() {
		return PASSWORDUPDATEPATH;
	}




	public String getTOKENPATH() {
		return TOKENPATH;
	}




	public String getROLEPATH() {
		return ROLEPATH;
	}




	public String getPAYPATH() {
		return PAYPATH;
	}




	public String getUINFOPATH() {
		return UINFOPATH;
	}




	public String getINITPATH() {
		return INITPATH;
	}




	public String getREGISTERPATH() {
		return REGISTERPATH;
	}




	public String getBINDPHONEPATH() {
		return BINDPHONEPATH;
	}




	/**
	 * Returns the prefix plus /log/An.
	 */
	public String getCHECKPATH() {
		return CHECKPATH;
	}




	/**
	 * Returns the prefix plus /uinfoBtn.
	 */
	public String getACCOUNTINFOPATH() {
		return ACCOUNTINFOPATH;
	}
	
	

}
