/*
 * Plain bean for the logged-in user, with a getter and setter pair for each field and no logic.
 * FaceChooseActivity reads securityUToken from it, and an empty value there makes a visit skip the
 * server query.
 */
package com.dorlevel.jkka.startup;

/**
 * 已登录的用户
 */
public class UserInfo {
    private String userAccount;
    private String userName;
    private String password;
    private String nubeNumber;
    /**
     * token and securityUToken are separate fields; the request code shown sends only
     * securityUToken.
     */
    private String token;
    private String userTelephone;
    private String userIdCard;
    private String userId;
    private String orgCode;
    private String userLoginTime;
    /**
     * Sent as securityToken in service requests. When it is null or empty, FaceChooseActivity
     * opens the form without querying the server.
     */
    private String securityUToken;

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNubeNumber() {
        return nubeNumber;
    }

    public void setNubeNumber(String nubeNumber) {
        this.nubeNumber = nubeNumber;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserTelephone() {
        return userTelephone;
    }

    public void setUserTelephone(String userTelephone) {
        this.userTelephone = userTelephone;
    }

    public String getUserIdCard() {
        return userIdCard;
    }

    public void setUserIdCard(String userIdCard) {
        this.userIdCard = userIdCard;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public String getUserLoginTime() {
        return userLoginTime;
    }

    public void setUserLoginTime(String userLoginTime) {
        this.userLoginTime = userLoginTime;
    }

    public String getSecurityUToken() {
        return securityUToken;
    }

    public void setSecurityUToken(String securityUToken) {
        this.securityUToken = securityUToken;
    }
}
