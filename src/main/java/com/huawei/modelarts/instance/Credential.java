package com.huawei.modelarts.instance;

/**
 * The user's cloud credential. There is one shared instance (see {@link #getInstance()}); the
 * CredentialService fills it from the password store and saves it back, and the login updates its
 * project id in place.
 *
 * The auth type is one of the {@link CloudTypeEnum} names ("HEC", "ROMA", "HCS") read from the
 * plug-in's property file. HEC and HCS sign with AK/SK; ROMA goes through the gateway with the app
 * id, app token and w3 account.
 */
public class Credential {
    private static final Credential INSTANCE = new Credential();

    private String authType = CloudTypeEnum.HEC.toString();

    private String ak;

    private String sk;

    private String region;

    private String projectName;

    private String projectId;

    private String appId;

    private String appToken;

    private String w3Account;

    private Credential() {
    }

    public static Credential getInstance() {
        return INSTANCE;
    }

    /**
     * Whether the credential goes through the ROMA gateway.
     *
     * @return true for auth type ROMA
     */
    public boolean isRoma() {
        return CloudTypeEnum.ROMA.toString().equals(authType);
    }

    /**
     * Whether the credential is for the private cloud.
     *
     * @return true for auth type HCS
     */
    public boolean isHcs() {
        return CloudTypeEnum.HCS.toString().equals(authType);
    }

    /**
     * Whether the public cloud API is used; an unset auth type counts as the default HEC.
     *
     * @return true unless the auth type is ROMA or HCS
     */
    public boolean isHecApi() {
        return !isRoma() && !isHcs();
    }

    public String getAuthType() {
        return authType;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public String getAk() {
        return ak;
    }

    public void setAk(String ak) {
        this.ak = ak;
    }

    public String getSk() {
        return sk;
    }

    public void setSk(String sk) {
        this.sk = sk;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppToken() {
        return appToken;
    }

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }

    public String getW3Account() {
        return w3Account;
    }

    public void setW3Account(String w3Account) {
        this.w3Account = w3Account;
    }
}
