/* Stand-in for the customer-service plugin's user and role details: it holds the fields set on it. */
package com.qk.plugin.customservice;

public class CustomServiceBean {
    public String uid, username, roleBalance, roleId, roleName, rolePartyName, roleServerName, productCode, vipLevel;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setRoleBalance(String roleBalance) {
        this.roleBalance = roleBalance;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRolePartyName(String rolePartyName) {
        this.rolePartyName = rolePartyName;
    }

    public void setRoleServerName(String roleServerName) {
        this.roleServerName = roleServerName;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }
}
