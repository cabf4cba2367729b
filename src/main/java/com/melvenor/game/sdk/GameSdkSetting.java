/*
 * Holds the configuration a game hands to the SDK: debug flag, app id and key, game name, lock
 * statuses, orientation, splash drawables and a skip-splash flag. Setters fill it and getters read
 * it back. setSplashImg turns resource names into int ids at call time. setOaid writes straight
 * into the static SdkData.oaid and stores nothing in this object. Parceling carries only the debug
 * flag, app id and app key, so every other field arrives as false, 0 or null on the receiving
 * side.
 */
package com.melvenor.game.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.melvenor.game.common.util.UtilResources;
import com.melvenor.game.sdk.util.data.SdkData;

public class GameSdkSetting implements Parcelable {

	private boolean DEBUG; // 调试开关
	private String appid; // 游戏APPID
	private String appkey; // 游戏APPKEY
	private String gameName; // 游戏名称
	private int lockLoginChannelStatus; //是否锁定登录方式
	private int lockFloatingCannelStatus; //是否锁定显示方式
	private int orientation;//屏幕方向
	private int splashImgH; // splash启动图
	private int splashImgV; // splash启动图
	private boolean skipSplash;//跳过SDK闪屏

	// 只序列化 DEBUG、appid、appkey
	public static final Parcelable.Creator<GameSdkSetting> CREATOR = new Parcelable.Creator<GameSdkSetting>() {
		// Reads in the same order writeToParcel writes: one byte for DEBUG, then appid, then
		// appkey; changing one order without the other shifts every value.
		public GameSdkSetting createFromParcel(android.os.Parcel source) {
			GameSdkSetting sboranSdkSetting = new GameSdkSetting();
			sboranSdkSetting.DEBUG = source.readByte() != 0;
			sboranSdkSetting.appid = source.readString();
			sboranSdkSetting.appkey = source.readString();
			return sboranSdkSetting;
		}

		public GameSdkSetting[] newArray(int size) {
			return new GameSdkSetting[size];
		}
	};

	public int getOrientation() {
		return orientation;
	}

	public int getLockLoginChannelStatus() {
		return lockLoginChannelStatus;
	}

	public void setLockLoginChannelStatus(int lockLoginChannelStatus) {
		this.lockLoginChannelStatus = lockLoginChannelStatus;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public int getLockFloatingCannelStatus() {
		return lockFloatingCannelStatus;
	}

	public void setLockFloatingCannelStatus(int lockFloatingCannelStatus) {
		this.lockFloatingCannelStatus = lockFloatingCannelStatus;
	}

	public boolean isDEBUG() {
		return DEBUG;
	}

	public void setDEBUG(boolean dEBUG) {
		DEBUG = dEBUG;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getAppkey() {
		return appkey;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	/**
	 * Both names are resolved at once through UtilResources.getDrawableId, so only the resulting
	 * ids are kept and the names are not stored.
	 */
	public void setSplashImg(String splashImgH, String splashImgV) {
		this.splashImgH = UtilResources.getDrawableId(splashImgH);
		this.splashImgV = UtilResources.getDrawableId(splashImgV);
	}

	public int getSplashImgH() {
		return splashImgH;
	}

	public int getSplashImgV() {
		return splashImgV;
	}

	public boolean isSkipSplash() {
		return skipSplash;
	}

	public void setSkipSplash(boolean skipSplash) {
		this.skipSplash = skipSplash;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The boolean travels as a byte, 1 for true and 0 for false; createFromParcel treats any
		// nonzero byte as true.
		dest.writeByte((byte) (DEBUG ? 1 : 0));
		dest.writeString(appid);
		dest.writeString(appkey);
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public void setOaid(String oaid){
		SdkData.oaid=oaid;
	}

}
