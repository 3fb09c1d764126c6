/*
 * Acts as an application service holding the five settings strings, persisted in
 * modelarts-toolkit-settings.xml under the name SettingsState. Every field starts as "default"
 * until stored values are loaded. getState hands this live instance to the platform for saving,
 * and loadState copies stored values over it. The instance from getInstance is therefore what the
 * settings page reads and writes.
 */
package com.huawei.modelarts.config;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.util.xmlb.XmlSerializerUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@State(name = "SettingsState", storages = {@Storage("modelarts-toolkit-settings.xml")})
public class SettingsState implements PersistentStateComponent<SettingsState> {
    // A regions value of "default" passes validation, but getRegionSettings still splits it
    // expecting "name|id" pairs.
    public String regions = "default";

    public String projects ="default";

    public String maEndpoint = "default";

    public String obsEndpoint = "default";

    public String iamEndpoint = "default";

    public static SettingsState getInstance() {
        return ServiceManager.getService(SettingsState.class);
    }

    @Nullable
    @Override
    public SettingsState getState() {
        return this;
    }

    /**
     * Copies the persisted settings into this instance.
     */
    @Override
    public void loadState(@NotNull SettingsState state) {
        XmlSerializerUtil.copyBean(state, this);
    }
}
