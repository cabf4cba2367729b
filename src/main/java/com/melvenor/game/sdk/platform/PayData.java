/*
 * Collects the order, role and product details of one payment for the rest of the SDK. Most String
 * getters and the count getter write a fallback into the field when the stored value is null or
 * blank, so a default is written the first time its getter runs and stays from then on. toString
 * reads the fields directly, so it shows the defaults only for getters that have already run.
 * balance, money and exchangeRate are returned as stored, with no fallback.
 */
package com.melvenor.game.sdk.platform;

public class PayData {

	
	/**
	 * No fallback: getBoRanOrderNum returns null if this was never set.
	 */
	private String  boRanOrderNum;//订单号
	private String  serverId;//服务器ID
	private String serverName;//服务器名称
	private String  roleId;//角色ID
	private String   roleName;//角色名
	private String  roleLevel;//    角色等级
	/**
	 * A float that is returned as stored, with no default; it stays 0 until set.
	 */
	private float  balance;//用户余额
	private String roleVip;//vip等级
	private String partyName;//所在工会
	/**
	 * Returned as stored, with no default applied.
	 */
	private float  money;//交易金额
	private String  productName;//商品名称
	private String productDec;//商品描述
	private String extInfo;//自定义信息
	private int  productCount;//商品个数
	private String  productId;//商品 id
	private String  currencyName;//游戏币的名字
	private int  exchangeRate;//兑换比例



	public String getBoRanOrderNum() {
		return boRanOrderNum;
	}

	public void setBoRanOrderNum(String boRanOrderNum) {
		this.boRanOrderNum = boRanOrderNum;
	}

	/**
	 * Example: with serverId null or "  ", this returns "1" and stores it, so a later toString
	 * prints serverId='1'.
	 */
	public String getServerId() {
		if(isEmpty(serverId)){
			serverId="1";
		}
		return serverId;
	}



	public void setServerId(String serverId) {
		this.serverId = serverId;
	}



	public String getServerName() {
		if(isEmpty(serverName)){
			serverName="nos";
		}
		return serverName;
	}



	public void setServerName(String serverName) {
		this.serverName = serverName;
	}



	public String getRoleId() {
		if(isEmpty(roleId)){
			roleId="1";
		}
		return roleId;
	}



	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}



	public String getRoleName() {
		if(isEmpty(roleName)){
			roleName="user";
		}
		return roleName;
	}



	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}



	public String getRoleLevel() {
		if(isEmpty(roleLevel)){
			roleLevel="0";
		}
		return roleLevel;
	}



	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}



	public float getBalance() {
		return balance;
	}



	public void setBalance(float balance) {
		this.balance = balance;
	}



	public String getRoleVip() {
		if(isEmpty(roleVip)){
			roleVip="1";
		}
		return roleVip;
	}



	public void setRoleVip(String roleVip) {
		this.roleVip = roleVip;
	}



	public String getPartyName() {
		if(isEmpty(partyName)){
			partyName="party";
		}
		return partyName;
	}



	public void setPartyName(String partyName) {
		this.partyName = partyName;
	}



	public float getMoney() {
		return money;
	}



	public void setMoney(float money) {
		this.money = money;
	}



	public String getProductName() {
		if(isEmpty(productName)){
			productName="no";
		}
		return productName;
	}



	public void setProductName(String productName) {
		this.productName = productName;
	}



	/**
	 * This falls back to the productName field itself, not to getProductName(), so the order of
	 * calls matters. If both are null and getProductName() has not run, this returns null. If
	 * getProductName() ran first, productName is already "no" and this returns "no".
	 */
	public String getProductDec() {
		if(productDec==null||productDec.trim().length()==0){
			productDec=productName;
		}
		return productDec;
	}



	public void setProductDec(String productDec) {
		this.productDec = productDec;
	}



	/**
	 * A null or blank value becomes the empty string, so callers never get null here.
	 */
	public String getExtInfo() {
		if(isEmpty(extInfo)){
			extInfo="";
		}
		return extInfo;
	}



	public void setExtInfo(String extInfo) {
		this.extInfo = extInfo;
	}



	/**
	 * Only exactly 0 is replaced by 1; negative counts are returned unchanged.
	 */
	public int getProductCount() {
		if(productCount==0){
			productCount=1;
		}
		return productCount;
	}



	public void setProductCount(int productCount) {
		this.productCount = productCount;
	}



	public String getProductId() {
		if(isEmpty(productId)){
			productId="1";
		}
		return productId;
	}



	public void setProductId(String productId) {
		this.productId = productId;
	}



	public String getCurrencyName() {
		if(isEmpty(currencyName)){
			currencyName="item";
		}
		return currencyName;
	}



	public void setCurrencyName(String currencyName) {
		this.currencyName = currencyName;
	}



	/**
	 * Has no fallback, unlike most other getters: an unset rate reads as 0.
	 */
	public int getExchangeRate() {

		return exchangeRate;
	}



	public void setExchangeRate(int exchangeRate) {
		this.exchangeRate = exchangeRate;
	}

	/**
	 * Counts whitespace-only text as empty, as well as null and "".
	 */
	private boolean isEmpty(String data){
		if(data==null||data.trim().length()==0){
			return true;
		}
		return false;
	}

	/**
	 * The String fields appear in quotes, and null shows as 'null' if their getters have not run
	 * yet.
	 */
	@Override
	public String toString() {
		return "PayData{" +
				"boRanOrderNum='" + boRanOrderNum + '\'' +
				", serverId='" + serverId + '\'' +
				", serverName='" + serverName + '\'' +
				", roleId='" + roleId + '\'' +
				", roleName='" + roleName + '\'' +
				", roleLevel='" + roleLevel + '\'' +
				", balance=" + balance +
				", roleVip='" + roleVip + '\'' +
				", partyName='" + partyName + '\'' +
				", money=" + money +
				", productName='" + productName + '\'' +
				", productDec='" + productDec + '\'' +
				", extInfo='" + extInfo + '\'' +
				", productCount=" + productCount +
				", productId='" + productId + '\'' +
				", currencyName='" + currencyName + '\'' +
				", exchangeRate=" + exchangeRate +
				'}';
	}
}
