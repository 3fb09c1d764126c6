package com.huawei.modelarts.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.modelarts.StandInCloud;
import com.huawei.modelarts.instance.Credential;

import org.junit.jupiter.api.Test;

/**
 * IAM login against the stand-in cloud.
 */
class CredentialServiceTest {
    @Test
    void loginFindsTheProjectIdAndAWrongSecretIsRefused() throws Exception {
        Credential credential = StandInCloud.login();
        assertEquals("a57051c3ac9c4980882534b64aaefce5", credential.getProjectId());

        credential.setSk("wrong");
        assertFalse(CredentialService.login(credential, false));
        credential.setSk(StandInCloud.SK);
        assertTrue(CredentialService.login(credential, false));
    }
}
