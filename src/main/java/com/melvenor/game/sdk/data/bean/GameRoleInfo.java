/*
 * Mutable role holder filled through setters and passed to reportGameRole. Nothing is validated,
 * so unset strings stay null and roleCTime, balance and uploadType stay 0.
 */
package com.melvenor.game.sdk.data.bean;

/**
 * 游戏上报的角色信息（reportGameRole），字段名即上报到服务器的参数名。
 */
public class GameRoleInfo {

    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    /**
     * Level, VIP, reincarnation and fighting capacity are kept as strings, such as roleLevel "10"
     * and fightingCapacity "500" in the example game.
     */
    private String roleLevel;
    private long roleCTime;
    /**
     * Kept as a float, so it has float precision and prints as 0.0 when unset.
     */
    private float balance;
    private String roleVip;
    private String reincarnation;
    private String fightingCapacity;
    private String partyName;
    /**
     * An int chosen by the caller, such as 3 in the example game; no range is enforced.
     */
    private int uploadType;

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public long getRoleCTime() {
        return roleCTime;
    }

    public void setRoleCTime(long roleCTime) {
        this.roleCTime = roleCTime;
    }

    public float getBalance() {
        return balance;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }

    public String getRoleVip() {
        return roleVip;
    }

    public void setRoleVip(String roleVip) {
        this.roleVip = roleVip;
    }

    public String getReincarnation() {
        return reincarnation;
    }

    public void setReincarnation(String reincarnation) {
        this.reincarnation = reincarnation;
    }

    public String getFightingCapacity() {
        return fightingCapacity;
    }

    public void setFightingCapacity(String fightingCapacity) {
        this.fightingCapacity = fightingCapacity;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public int getUploadType() {
        return uploadType;
    }

    public void setUploadType(int uploadType) {
        this.uploadType = uploadType;
    }

    @Override
    public String toString() {
        // Prints every field, with unset strings as null. With the example game's values it begins
        // GameRoleInfo{serverId=1, serverName=s1, roleId=1001, roleName=hero, roleLevel=10,
        // roleCTime=0, balance=0.0, roleVip=null and ends with uploadType=3}.
        return "GameRoleInfo{" + "serverId=" + serverId + ", "
                + "serverName=" + serverName + ", "
                + "roleId=" + roleId + ", "
                + "roleName=" + roleName + ", "
                + "roleLevel=" + roleLevel + ", "
                + "roleCTime=" + roleCTime + ", "
                + "balance=" + balance + ", "
                + "roleVip=" + roleVip + ", "
                + "reincarnation=" + reincarnation + ", "
                + "fightingCapacity=" + fightingCapacity + ", "
                + "partyName=" + partyName + ", "
                + "uploadType=" + uploadType + "}";
    }
}
