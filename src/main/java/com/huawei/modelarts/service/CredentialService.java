/*
 * Persists the cloud login credential in the IDE password store as a single comma-joined string,
 * picks the region list for the current mode and validates credentials against a remote service.
 * storeCredential writes nine fields in a fixed order, and getStoredCredential splits them back,
 * choosing a layout by field count. asyncLogin runs either the Roma or the IAM check on a pooled
 * thread and records the outcome in SingleInstance.loginSuccess. It then refreshes the UI on the
 * event thread. Region lookups all go through getAllRegion, so their answers depend on the current
 * credential and settings.
 */
package com.huawei.modelarts.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.modelarts.config.ApplicationSettingsConfigurable;
import com.huawei.modelarts.config.SettingsState;
import com.huawei.modelarts.instance.Credential;
import com.huawei.modelarts.instance.Region;
import com.huawei.modelarts.instance.ResponseMessage;
import com.huawei.modelarts.instance.SingleInstance;
import com.huawei.modelarts.util.JsonUtil;
import com.intellij.credentialStore.CredentialAttributes;
import com.intellij.credentialStore.CredentialAttributesKt;
import com.intellij.credentialStore.Credentials;
import com.intellij.ide.passwordSafe.PasswordSafe;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Stateless helper; every member is static, and the only shared state is the fixed region sets and
 * the logger.
 */
public class CredentialService {


    private static Logger logger = Logger.getInstance(CredentialService.class);

    /**
     * Service key used both to save and to read the credential, so reads find what storeCredential
     * wrote.
     */
    private static final String CREDENTIAL_KEY = "huaweiCloudCredential";
    private static final String DEFAULT_CREDENTIAL = "default";
    private static final String SEPARATOR_COMMA = ",";


    /**
     * Built-in region set returned by getAllRegion when the regions setting is "default" and
     * neither Roma nor MindStudio mode applies; filled by an instance initializer of an anonymous
     * HashSet subclass.
     */
    private static final Set<Region> ALL_REGIONS = new HashSet<Region>(){{
        add(new Region("华北-北京四","cn-north-4",true));
        add(new Region("华北-北京一","cn-north-1",false));
        add(new Region("华东-上海一","cn-east-3",false));
    }};

    /**
     * Region set returned whenever the current credential is a Roma credential, checked before any
     * other mode.
     */
    private static final Set<Region> ALL_REGIONS_ROMA = new HashSet<Region>(){{
        add(new Region("中国北京四","cn-north-4",true));
        add(new Region("中国华北区1","cn-north-1",false));
        add(new Region("中国华南区1","cn-south-1",false));
        add(new Region("中国上海一","cn-east-3",false));
    }};

    /**
     * Single-region set returned in MindStudio mode when the credential is not Roma.
     */
    private static final Set<Region> ALL_REGIONS_MS = new HashSet<Region>(){{
        add(new Region("华南-广州","cn-south-1",true));
    }};

    /**
     * get credentials from PasswordSafe
     */
    public static Credential getStoredCredential() {
        // Must build the same attributes as storeCredential, or the lookup would miss the saved
        // entry.
        CredentialAttributes credentialAttributes = createCredentialAttributes(CREDENTIAL_KEY);
        String savedCredentialString = PasswordSafe.getInstance().getPassword(credentialAttributes);
        // Fields are filled into whatever object Credential.getInstance returns, so it comes back
        // as is when nothing usable is stored.
        Credential credential = Credential.getInstance();

        if (StringUtils.isNotBlank(savedCredentialString)) {
            // Limit -1 keeps trailing empty fields: "a,b,c,d,,,,," splits into 9 elements, whereas
            // the default split would drop the trailing empties and give 4, picking the wrong
            // layout.
            String[] credentialsArray = savedCredentialString.split(SEPARATOR_COMMA, -1);
            //version 1
            if (credentialsArray.length == 4) {
                setCredentialV1(credential, credentialsArray);
                return credential;
            }
            //version 2
            if (credentialsArray.length == 8) {
                setCredentialV2(credential, credentialsArray);
                return credential;
            }
            //version 3
            if (credentialsArray.length == 9) {
                setCredentialV3(credential, credentialsArray);
                return credential;
            }


        }
        // Reached for a blank stored string or a field count other than 4, 8 or 9; no field is set
        // in that case.
        return credential;
    }

    /**
     * Layouts nest: version 3 is version 2 plus the project name at index 8.
     */
    private static void setCredentialV3(Credential credential, String[] credentialsArray) {
        setCredentialV2(credential, credentialsArray);
        credential.setProjectName(credentialsArray[8]);
    }

    /**
     * Index 4 holds the auth type that storeCredential writes; this reader does not read it back
     * and goes on at index 5.
     */
    private static void setCredentialV2(Credential credential, String[] credentialsArray) {
        setCredentialV1(credential, credentialsArray);
        credential.setAppId(credentialsArray[5]);
        credential.setAppToken(credentialsArray[6]);
        credential.setW3Account(credentialsArray[7]);
    }

    /**
     * Version 1 layout: AK, SK, region and project id at indices 0 to 3.
     */
    private static void setCredentialV1(Credential credential, String[] credentialsArray) {
        credential.setAk(credentialsArray[0]);
        credential.setSk(credentialsArray[1]);
        credential.setRegion(credentialsArray[2]);
        credential.setProjectId(credentialsArray[3]);
    }

    public static void storeCredential(Credential credential) {
        if (credential == null) {
            return;
        }
        // The order here defines the stored layout read back by getStoredCredential. Nine fields
        // are always written, so a round trip takes the version 3 path; StringUtils.join writes
        // null values as empty text, which keeps the count at nine.
        String savedCredentialString = StringUtils.join(Arrays.asList(
                credential.getAk(),
                credential.getSk(),
                credential.getRegion(),
                credential.getProjectId(),
                credential.getAuthType(),
                credential.getAppId(),
                credential.getAppToken(),
                credential.getW3Account(),
                credential.getProjectName()

        ),SEPARATOR_COMMA);

        CredentialAttributes credentialAttributes = createCredentialAttributes(CREDENTIAL_KEY);
        // The stored user name is a constant; the whole credential travels in the password part.
        Credentials credentials = new Credentials(DEFAULT_CREDENTIAL, savedCredentialString);
        PasswordSafe.getInstance().set(credentialAttributes, credentials);
    }

    private static CredentialAttributes createCredentialAttributes(String serviceName) {
        // Wraps the key in the IDE's generated service name so the entry lives under a namespaced
        // label in PasswordSafe.
        return new CredentialAttributes(CredentialAttributesKt.generateServiceName("MySystem", serviceName));
    }



    /**
     * Linear scan over the mode-dependent region set, first match wins; null when no region has
     * this id. The same id, such as cn-north-4, can resolve to different names in the Roma and
     * default sets.
     */
    public static String getRegionNameById(String regionId){
        for(Region r : getAllRegion()){
            if(StringUtils.equals(r.getRegionId(),regionId)){
                return r.getRegionName();
            }
        }
        return null;
    }

    /**
     * Reverse of getRegionNameById, with the same scan order and the same null on no match.
     */
    public static String getRegionIdByName(String regionName){
        for(Region r : getAllRegion()){
            if(StringUtils.equals(r.getRegionName(),regionName)){
                return r.getRegionId();
            }
        }
        return null;
    }

    /**
     * Same name match as getRegionIdByName, but returns the whole Region object.
     */
    public static Region getRegionByName(String regionName){
        for(Region r : getAllRegion()){
            if(StringUtils.equals(r.getRegionName(),regionName)){
                return r;
            }
        }
        return null;
    }


    /**
     * Priority order: Roma credential first, then MindStudio, then user-configured regions unless
     * the setting is "default" in any letter case, else the built-in set. The built-in sets are
     * shared static objects returned directly.
     */
    public static Set<Region> getAllRegion(){
        if(SingleInstance.getInstance().getCredential().isRoma()){
            return ALL_REGIONS_ROMA;
        }else if (GeneralService.isMindStudio()){
            return ALL_REGIONS_MS;
        }else if(!"default".equalsIgnoreCase(SettingsState.getInstance().regions)){
            return ApplicationSettingsConfigurable.getRegionSettings();
        }else{
            return ALL_REGIONS;
        }

    }




    /**
     * Validates without blocking the caller. showMessage controls notifications, and userChanged
     * makes the resource cache clear before it is rebuilt.
     */
    public static void asyncLogin(final Credential credential, final boolean showMessage,
                                  final boolean userChanged){
        ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
            @Override
            public void run() {
                // The login calls run on the pooled thread; the UI refresh runs inside invokeLater.
                if(credential.isRoma()){
                    // The result is written to the shared flag before invokeLater is queued, so
                    // the event-thread task below reads the outcome of this attempt.
                    SingleInstance.getInstance().loginSuccess = loginRoma(credential,showMessage);
                    // set projectId to roma
                    credential.setProjectId("roma_project_id");
                    storeCredential(credential);
                }else{
                    SingleInstance.getInstance().loginSuccess = login(credential,showMessage);
                }
                // UI refresh and resource loading are posted to the event thread, not run on the
                // pooled thread.
                ApplicationManager.getApplication().invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        GeneralService.changeCreStatus();
                        if(SingleInstance.getInstance().loginSuccess){
                            GeneralService.refreshAllComponents();
                            if(userChanged){
                                // Clearing before init stops resources of the previous account
                                // from staying once the user changes.
                                ResourceService.clear();
                            }
                            ResourceService.init();
                        }
                    }
                });
            }
        });
    }

    /**
     * get projectId
     * @param credential
     * @param showMessage whether to display error pop-up or not
     * @return login the result of success or not
     */
    public static boolean login(Credential credential, boolean showMessage){
        // get the projectId

        Map<String,String> param = new HashMap<String,String>(1);
        // IAM is queried by project name; the name comes from the credential and may be blank for
        // older stored layouts.
        param.put("name",credential.getProjectName());
        ResponseMessage res = APIGService.getIAMProject(credential,param);
        // Any non-200 status fails the login. processLoginMessage turns the status into a
        // user-facing hint, for example 403 into the AK/SK and authority message.
        if(res.getCode()!=HttpURLConnection.HTTP_OK){
            logger.info("Validate Credential Error. IAM response code :"+res.getCode()+
                    ", message:"+res.getMessage());
            if(showMessage){
                Notifications.Bus.notify(new Notification("Huawei EI Authentication",
                        "Validate Credential Error", processLoginMessage(res).getMessage(),
                        NotificationType.ERROR));
            }
            return false;
        }

        // get project Id from iam response
        ObjectMapper mapper =new ObjectMapper();
        JsonNode json;
        try {
            json = JsonUtil.readTree(mapper,res.getMessage());
        } catch (IOException e) {
            logger.info("Failed to parse IAM response. Code :"+res.getCode()+
                    ", message:"+res.getMessage());
            if(showMessage){
                Notifications.Bus.notify(new Notification("HUAWEI CLOUD Authentication",
                        "Validate Credential Error", "Failed to parse IAM response.",
                        NotificationType.ERROR));
            }
            return false;
        }
        // An empty projects array means the name matched nothing in this region, so the message
        // points at the region.
        if(json.get("projects").size()==0){
            logger.info("No projects found in IAM response.");
            if(showMessage){
                Notifications.Bus.notify(new Notification("HUAWEI CLOUD Authentication",
                        "Validate Credential Error", "Authentication failed, please check the region.",
                        NotificationType.ERROR));
            }
            return false;

        }
        // Only the first project is used; a body of {"projects":[{"id":"abc"}]} yields project id
        // "abc".
        String projectId = json.get("projects").get(0).get("id").asText();
        if(StringUtils.isBlank(projectId)){
            logger.info("Failed to get project id from IAM response. Code :"+res.getCode()+
                    ", message:"+res.getMessage());
            if(showMessage){
                Notifications.Bus.notify(new Notification("HUAWEI CLOUD Authentication",
                        "Validate Credential Error", "Failed to get project id from IAM response.",
                        NotificationType.ERROR));
            }
            return false;
        }
        // update projectid to credential
        credential.setProjectId(projectId);
        // The resolved project id is saved right away, so later reads of the stored credential
        // carry it.
        storeCredential(credential);
        // success
        if (showMessage) {
            Notifications.Bus.notify(new Notification("HUAWEI CLOUD Authentication",
                    "Validate Credential Success", "The HUAWEI CLOUD credential is valid.",
                    NotificationType.INFORMATION));
        }
        return true;
    }


    /**
     * Roma credentials are checked by listing training jobs; only HTTP 200 counts as success, and
     * every other status maps to an error message and false.
     */
    public static boolean loginRoma(Credential credential, boolean showMessage){
        boolean loginResult = false;
        ResponseMessage res = APIGService.getTrainingJobList(credential);
        // Unlike processLoginMessage, 502 has no case here and falls to the network-exception
        // message; no HCS hint is added.
        switch (res.getCode()){
            case HttpURLConnection.HTTP_OK:
                loginResult = true;
                reportRomaLoginSuccess(showMessage);
                break;
            case HttpURLConnection.HTTP_BAD_REQUEST:
            case HttpURLConnection.HTTP_NOT_FOUND:
                reportRomaLoginError(showMessage,"Try again later or update plugin.");
                break;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
            case HttpURLConnection.HTTP_FORBIDDEN:
                reportRomaLoginError(showMessage,"Authentication failed, please check your App Id / Token and access authority.");
                break;
            case HttpURLConnection.HTTP_INTERNAL_ERROR:
            case HttpURLConnection.HTTP_UNAVAILABLE:
                reportRomaLoginError(showMessage,"IAM service unavailable, please try again later.");
                break;
            default:
                reportRomaLoginError(showMessage,"Network exception, please check network or proxy. See File->Settings->Http Proxy.");
                break;
        }
        return loginResult;
    }

    /**
     * Notifications are skipped entirely when showMessage is false; the outcome still flows back
     * through the return value.
     */
    private static void reportRomaLoginError(boolean showMessage,String errorMessage){
        if (showMessage) {
            Notifications.Bus.notify(new Notification("Roma Authentication",
                    "Validate Credential Failed", errorMessage,
                    NotificationType.ERROR));
        }
    }
    private static void reportRomaLoginSuccess(boolean showMessage){
        if (showMessage) {
            Notifications.Bus.notify(new Notification("Roma Authentication",
                    "Validate Credential Success", "The Roma App Id and App Token is valid.",
                    NotificationType.INFORMATION));
        }
    }

    /**
     * Maps an HTTP status to a plugin error code and message. Example: 502 gives ERROR_50_INT with
     * "IAM service unavailable, please try again later.", while an unlisted code such as 0 gives
     * ERROR_E_0_INT and the proxy hint.
     */
    private static ResponseMessage processLoginMessage(ResponseMessage res){
        ResponseMessage ret = new ResponseMessage();
        switch (res.getCode()){
            case HttpURLConnection.HTTP_OK:
                ret.setCode(HttpURLConnection.HTTP_OK);
                ret.setMessage(res.getMessage());
                break;
            case HttpURLConnection.HTTP_BAD_REQUEST:
            case HttpURLConnection.HTTP_NOT_FOUND:
                ret.setCode(GeneralService.ERROR_40_INT);
                ret.setMessage("Try again later or update plugin.");
                break;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
            case HttpURLConnection.HTTP_FORBIDDEN:
                ret.setCode(GeneralService.ERROR_41_INT);
                ret.setMessage("Authentication failed, please check your AK/SK and access authority.");
                break;
            case HttpURLConnection.HTTP_INTERNAL_ERROR:
            case HttpURLConnection.HTTP_BAD_GATEWAY:
            case HttpURLConnection.HTTP_UNAVAILABLE:
                ret.setCode(GeneralService.ERROR_50_INT);
                ret.setMessage("IAM service unavailable, please try again later.");
                break;
            default:
                ret.setCode(GeneralService.ERROR_E_0_INT);
                ret.setMessage("Network exception, please check network or proxy. See File->Settings->Http Proxy.");
                break;
        }
        // For HCS credentials the endpoint setting is a further likely cause, so a pointer to it
        // is appended to every mapped message.
        if(SingleInstance.getInstance().getCredential().isHcs()){
            ret.setMessage(ret.getMessage()+" And check the IAM Endpoint configuration. See File->Settings->ModelArts.");

        }
        return ret;
    }
}
