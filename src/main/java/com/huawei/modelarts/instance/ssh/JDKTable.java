/*
 * Carries the settings of one interpreter entry as fifteen strings and writes ten of them as
 * attributes of a JDOM element. The long constructor fills every field in declaration order, while
 * the no-argument one leaves them all null for filling through setters. writeAdditionalElement
 * copies the interpreter, helper and skeleton paths, the flag texts, the added version and the web
 * server settings. It never writes name, version, type, homePath or initializedPath.
 */
package com.huawei.modelarts.instance.ssh;

import org.jdom.Element;

public class JDKTable {
    private String name;

    private String version;

    private String type;

    private String homePath;

    private String interpreterPath;

    private String helpersPath;

    private String initializedPath;

    /**
     * Flags such as this one, valid and runAsRootViaSudo are kept as text and copied into
     * attributes verbatim, so whatever spelling callers store is what the XML holds.
     */
    private String initialized;

    private String valid;

    private String runAsRootViaSudo;

    private String skeletonsPath;

    /**
     * Distinct from version: this field, not version, supplies the VERSION attribute.
     */
    private String addVersion;

    private String webServerConfigId;

    private String webServerConfigName;

    private String webServerCredentialsId;

    /**
     * Arguments are positional and all of type String, so swapping two of them still compiles; the
     * order matches the field declarations.
     */
    public JDKTable(String name, String version, String type, String homePath, String interpreterPath,
                    String helpersPath, String initializedPath, String initialized, String valid,
                    String runAsRootViaSudo, String skeletonsPath, String addVersion, String webServerConfigId,
                    String webServerConfigName, String webServerCredentialsId) {
        this.name = name;
        this.version = version;
        this.type = type;
        this.homePath = homePath;
        this.interpreterPath = interpreterPath;
        this.helpersPath = helpersPath;
        this.initializedPath = initializedPath;
        this.initialized = initialized;
        this.valid = valid;
        this.runAsRootViaSudo = runAsRootViaSudo;
        this.skeletonsPath = skeletonsPath;
        this.addVersion = addVersion;
        this.webServerConfigId = webServerConfigId;
        this.webServerConfigName = webServerConfigName;
        this.webServerCredentialsId = webServerCredentialsId;
    }

    /**
     * Leaves every field null until the setters run.
     */
    public JDKTable() {
    }

    public String getInitialized() {
        return initialized;
    }

    public void setInitialized(String initialized) {
        this.initialized = initialized;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getHomePath() {
        return homePath;
    }

    public void setHomePath(String homePath) {
        this.homePath = homePath;
    }

    public String getInterpreterPath() {
        return interpreterPath;
    }

    public void setInterpreterPath(String interpreterPath) {
        this.interpreterPath = interpreterPath;
    }

    public String getHelpersPath() {
        return helpersPath;
    }

    public void setHelpersPath(String helpersPath) {
        this.helpersPath = helpersPath;
    }

    public String getInitializedPath() {
        return initializedPath;
    }

    public void setInitializedPath(String initializedPath) {
        this.initializedPath = initializedPath;
    }

    public String getValid() {
        return valid;
    }

    public void setValid(String valid) {
        this.valid = valid;
    }

    public String getRunAsRootViaSudo() {
        return runAsRootViaSudo;
    }

    public void setRunAsRootViaSudo(String runAsRootViaSudo) {
        this.runAsRootViaSudo = runAsRootViaSudo;
    }

    public String getSkeletonsPath() {
        return skeletonsPath;
    }

    public void setSkeletonsPath(String skeletonsPath) {
        this.skeletonsPath = skeletonsPath;
    }

    public String getAddVersion() {
        return addVersion;
    }

    public void setAddVersion(String addVersion) {
        this.addVersion = addVersion;
    }

    public String getWebServerConfigId() {
        return webServerConfigId;
    }

    public void setWebServerConfigId(String webServerConfigId) {
        this.webServerConfigId = webServerConfigId;
    }

    public String getWebServerConfigName() {
        return webServerConfigName;
    }

    public void setWebServerConfigName(String webServerConfigName) {
        this.webServerConfigName = webServerConfigName;
    }

    public String getWebServerCredentialsId() {
        return webServerCredentialsId;
    }

    public void setWebServerCredentialsId(String webServerCredentialsId) {
        this.webServerCredentialsId = webServerCredentialsId;
    }

    /**
     * Package-private, so only classes in this package call it. Each setAttribute replaces any
     * attribute of the same name already on the element, so calling it twice leaves a single set
     * of values, the last one written. It only sets these attributes and leaves child elements and
     * other attributes as they were.
     */
    void writeAdditionalElement(Element element) {
        // The attribute names are fixed upper-case keys; renaming one changes the XML that any
        // reader of this element sees.
        element.setAttribute("INTERPRETER_PATH", interpreterPath);
        element.setAttribute("HELPERS_PATH", helpersPath);
        element.setAttribute("INITIALIZED", initialized);
        element.setAttribute("VALID", valid);
        element.setAttribute("RUN_AS_ROOT_VIA_SUDO", runAsRootViaSudo);
        element.setAttribute("SKELETONS_PATH", skeletonsPath);
        element.setAttribute("VERSION", addVersion);
        element.setAttribute("WEB_SERVER_CONFIG_ID", webServerConfigId);
        element.setAttribute("WEB_SERVER_CONFIG_NAME", webServerConfigName);
        element.setAttribute("WEB_SERVER_CREDENTIALS_ID", webServerCredentialsId);
    }

}
