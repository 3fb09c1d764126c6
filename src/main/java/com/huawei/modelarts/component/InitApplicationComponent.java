/*
 * At application start, reads the cloud type from etc/plugin.properties and sets it as the stored
 * credential's auth type. It then starts CredentialService.asyncLogin only when an access key or
 * an account is stored.
 */
package com.huawei.modelarts.component;

import com.huawei.modelarts.instance.Credential;
import com.huawei.modelarts.service.CredentialService;
import com.huawei.modelarts.util.PropertyUtil;
import com.intellij.openapi.components.ApplicationComponent;

import org.apache.commons.lang.StringUtils;

public class InitApplicationComponent implements ApplicationComponent{
    @Override
    public void initComponent() {
        String type = PropertyUtil.getCloudTypeFromFile("etc/plugin.properties");
        Credential credential = CredentialService.getStoredCredential();
        credential.setAuthType(type);
        // With neither value stored, no login is attempted.
        if (StringUtils.isNotEmpty(credential.getAk()) || StringUtils.isNotEmpty(credential.getW3Account())) {
            CredentialService.asyncLogin(credential, false,false);
        }
    }
}
