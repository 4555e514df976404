/*
 * Abstract base for a named third-party payment SDK: subclasses implement pay, supportFeePoint and
 * close, while the base keeps a listener, two result-display flags, a dependency flag and a
 * free-form parameter map. Codes are plain ints with SUCCESS as 0 and failures negative, and
 * getErrorTip turns a code into a Chinese message for display. The parameter map is created in the
 * constructor, so putParam, getParam, clearAllParam and findParamNames work from construction on.
 */
package com.weltaro.sdk.third;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public abstract class ThirdSDK {
	
	/**
	 * Codes meant as pay results; SUCCESS is 0 and every failure code is a distinct negative
	 * value.
	 */
	public static final int SUCCESS = 0;
	public static final int FAILURE = -1;
	public static final int UNKOWN_ERROR = -2;
	public static final int PAY_CANCELLED = -3;
	public static final int NETWORK_ERROR = -4;
	public static final int BALANCE_NOT_ENOUGTH = -5;
	public static final int PARAM_ERROR = -6;
	public static final int CALL_SDK_FAILURE = -7;
	public static final int FEE_POINT_NOT_SUPPORTED = -8;
	public static final int PAY_TOO_FREQUENTLY = -9;
	public static final int PAY_EXCEPTION = -10;
	public static final int PAY_CONFIG_ERROR = -11;
	public static final int PAY_IS_BUSYING   = -12;

	/**
	 * Set only through setListenner; pay receives its own listener argument, which this class does
	 * not compare with this field.
	 */
	private  ThirdListenner mListenner;

	private String mName = null;//三方支付SDK名称
	private boolean mDependUpload = false;  //是否依附于上传服务

	/**
	 * Both default to true and are only stored and returned here.
	 */
	private boolean showPaySuccessResult = true;
	private boolean showPayFailureResult = true;

	public ThirdSDK(String name) {
		mName = name;
		mDependUpload = false;
		// Creating the map here means the parameter methods never see a null map.
		parameters = new HashMap<String,Object>();
	}

	public String getName() {
		return mName;
	}


	public boolean isShowPaySuccessResult() {
		return showPaySuccessResult;
	}

	public boolean isShowPayFailureResult() {
		return showPayFailureResult;
	}

	public void setShowPaySuccessResult(boolean showPaySuccessResult) {
		this.showPaySuccessResult = showPaySuccessResult;
	}

	public void setShowPayFailureResult(boolean showPayFailureResult) {
		this.showPayFailureResult = showPayFailureResult;
	}

    /**
     * 检测对应渠道 的是否 计费点 有效
     */
	public abstract boolean supportFeePoint(long payFee);

    /**
     * 关闭三方支付SDK
     */
	public abstract void close();

	public boolean isDependUpload() {
		return mDependUpload;
	}


	public void setDependUpload(boolean mDependUpload) {
		this.mDependUpload = mDependUpload;
	}
	
	public void setListenner(ThirdListenner listenner) {
		this.mListenner = listenner;
	}
	
	public ThirdListenner getListenner(){
		return mListenner;
	}

	/**
     *  实际支付处理，返回错误码
     */
	public abstract int pay(Context context,ThirdPayOrder payOrder,ThirdListenner listenner);

	/**
	 * The null initializer runs before the constructor body, so the map assigned in the
	 * constructor is the one kept.
	 */
	private HashMap<String,Object> parameters=null;

	public void putParam(String paraName,Object paraVal){
		parameters.put(paraName, paraVal);
	}

	public void clearAllParam(){
		parameters.clear();
	}

	public Object getParam(String paraName){

		return parameters.get(paraName);
	}

	/**
	 * Collects keys starting with paraPrefix, or every key when the prefix is null or empty; for
	 * keys {"a1","b2"}, prefix "a" gives ["a1"] and prefix "c" gives null, not an empty list.
	 * Order follows HashMap iteration and is unspecified.
	 */
	public ArrayList<String> findParamNames(String paraPrefix){

		ArrayList<String>   paraArray=new ArrayList<String>();
		Set<String> keys=parameters.keySet();

		if(keys!=null&&keys.size()>0){
			for (String  key: keys) {
				if(paraPrefix==null||paraPrefix.length()<=0){
					paraArray.add(key);
				}
				else if (key.startsWith(paraPrefix)) {
					paraArray.add(key);
				}
			}
		}
		return paraArray.size()>0?paraArray:null;
	}

	/**
	 * Codes with no case, including SUCCESS and BALANCE_NOT_ENOUGTH, keep the generic failure text
	 * set before the switch.
	 */
	public static String getErrorTip(int errRet ){

		String  tip_msg="支付失败";

		switch(errRet){
			case ThirdSDK.FAILURE:
				tip_msg="支付失败";
				break;
			case ThirdSDK.UNKOWN_ERROR:
				tip_msg="未知错误";
				break;
			case ThirdSDK.PAY_CANCELLED:
				tip_msg="取消支付";
				break;
			case ThirdSDK.NETWORK_ERROR:
				tip_msg="网络错误";
				break;

			case ThirdSDK.PARAM_ERROR:
				tip_msg="参数错误";
				break;
			case ThirdSDK.CALL_SDK_FAILURE:
				tip_msg="调至支付插件失败";
				break;
			case ThirdSDK.FEE_POINT_NOT_SUPPORTED:
				tip_msg="不支持当前付费金额，请选择其他计费金额";
				break;
			case ThirdSDK.PAY_TOO_FREQUENTLY:
				tip_msg="支付太频繁，请稍后再试";
				break;
			case ThirdSDK.PAY_EXCEPTION:
				tip_msg="发生异常";
				break;
			case ThirdSDK.PAY_CONFIG_ERROR:
				tip_msg="付费参数配置错误";
				break;

			case ThirdSDK.PAY_IS_BUSYING:
				tip_msg="正在支付中，请稍后再试";
				break;

		}

		return tip_msg;
	}

}
