/*
 * Tests the settings page through ApplicationSettingsConfigurable. The open helper builds the
 * component, resets it and reaches the private settingsComponent by reflection; the tests then set
 * its fields and call apply. One test saves the settings and registers a fresh SettingsState, as
 * at a restart, before it builds endpoints through GeneralService. Another switches the region
 * list to a default keyword written in other letter case. The last checks that a malformed list
 * throws and leaves the stored endpoint unchanged.
 */
package com.huawei.modelarts.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.modelarts.instance.Credential;
import com.huawei.modelarts.instance.SingleInstance;
import com.huawei.modelarts.service.CredentialService;
import com.huawei.modelarts.service.GeneralService;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.options.ConfigurationException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.lang.reflect.Field;
import java.nio.file.Files;

/**
 * The settings page: validation on apply, and the endpoints built from what it stores and the
 * host saves.
 */
class ApplicationSettingsConfigurableTest {
    @BeforeAll
    static void configFolder() throws Exception {
        // Points the host's config path at a new temp folder before any test, so saveSettings
        // writes into a fresh folder for this run.
        System.setProperty("idea.config.path", Files.createTempDirectory("config").toString());
    }

    private static SettingsComponent open(ApplicationSettingsConfigurable configurable) throws Exception {
        // reset fills the fields of the component created just before it, so createComponent has
        // to come first.
        configurable.createComponent();
        configurable.reset();
        Field field = ApplicationSettingsConfigurable.class.getDeclaredField("settingsComponent");
        field.setAccessible(true);
        return (SettingsComponent) field.get(configurable);
    }

    @Test
    void applyStoresTrimmedValuesThatSurviveARestartAndTheEndpointsUse() throws Exception {
        ApplicationSettingsConfigurable configurable = new ApplicationSettingsConfigurable();
        SettingsComponent component = open(configurable);
        // Leading and trailing spaces are given on purpose; the stored regions and the endpoint
        // built from the MA value must come back trimmed.
        component.setRegions(" North|cn-north-1;South|cn-south-1 ");
        component.setMaEndpoint(" modelarts.<region-id>.cloud.test ");
        component.setIamEndpoint("iam.cloud.test");
        component.setObsEndpoint("obs.<region-id>.cloud.test");
        configurable.apply();
        // A restart: the host saves the settings, then loads them into a new instance.
        ApplicationManager.getApplication().saveSettings();
        // Registering a new SettingsState replaces the live instance, so getInstance reads what
        // saveSettings wrote.
        ApplicationManager.getApplication().registerService(SettingsState.class, new SettingsState());

        assertEquals("North|cn-north-1;South|cn-south-1", SettingsState.getInstance().regions);
        Credential credential = SingleInstance.getInstance().getCredential();
        credential.setAuthType("HEC");
        assertEquals("https://modelarts.cn-south-1.cloud.test", GeneralService.getMaEndpoint("cn-south-1"));
        assertEquals("https://obs.cn-south-1.cloud.test", GeneralService.getObsEndPoint("cn-south-1"));
        // There are two entries, one for each ';'-separated Name|id pair.
        assertEquals(2, ApplicationSettingsConfigurable.getRegionSettings().size());
    }

    @Test
    void defaultInOtherLetterCaseKeepsTheRegionListUsable() throws Exception {
        ApplicationSettingsConfigurable configurable = new ApplicationSettingsConfigurable();
        SettingsComponent component = open(configurable);
        SingleInstance.getInstance().getCredential().setAuthType("HEC");
        component.setRegions("North|cn-north-1");
        component.setProjects("Default");
        configurable.apply();
        assertEquals("cn-north-1", CredentialService.getAllRegion().iterator().next().getRegionId());
        // 'DEFAULT' in capitals must still select the default list, which contains cn-north-4.
        component.setRegions("DEFAULT");
        configurable.apply();
        assertTrue(CredentialService.getAllRegion().stream().anyMatch(region -> "cn-north-4".equals(region.getRegionId())));
    }

    @Test
    void malformedRegionListIsRefusedAndNothingIsStored() throws Exception {
        ApplicationSettingsConfigurable configurable = new ApplicationSettingsConfigurable();
        SettingsComponent component = open(configurable);
        String before = SettingsState.getInstance().maEndpoint;
        // Each entry needs a Name|id pair; 'North;South' has no '|', so apply refuses it.
        component.setRegions("North;South");
        component.setMaEndpoint("changed.cloud.test");

        ConfigurationException refused = assertThrows(ConfigurationException.class, configurable::apply);
        assertEquals("Region(s) not in the right format.", refused.getMessage());
        // The MA endpoint changed in the form together with the bad regions is not stored either,
        // so apply checks the input before it writes anything.
        assertEquals(before, SettingsState.getInstance().maEndpoint);
    }
}
