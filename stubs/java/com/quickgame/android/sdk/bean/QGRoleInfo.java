/* Stand-in for the QuickGame SDK's role: it holds the fields set on it. */
package com.quickgame.android.sdk.bean;

public class QGRoleInfo {
    public String roleId, roleLevel, roleName, serverName, serverId, vipLevel;

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }
}
