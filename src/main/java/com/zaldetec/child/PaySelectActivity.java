package com.zaldetec.child;

public class PaySelectActivity {		//支付选择的结果,由付款页读取(选择页面本身不在此项目中)
	public static String mUid = "";			//付款用户
	public static String mAdminName = "";		//管理员
	public static String mScriptName = "";		//脚本名
	public static int mDayNum = 0;			//购买天数
	public static int mPayMoney = 0;			//金额(豆子)
	public static int m_pay_sel = 0;			//0精灵币,1二维码/微信/支付宝,3汇付宝
}
