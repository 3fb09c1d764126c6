/*
 * Reads and writes four IDE XML settings files: SSH connections, remote web server entries and
 * interpreter entries in the application options folder, and path mappings in a project's
 * deployment.xml. Each generate method parses the current file with readXMLDocument and looks for
 * an entry with the same id or name. It then updates that entry, leaves it alone, or appends a new
 * element built by a create helper, and rewrites the whole document through generateXMLDocument;
 * when the file is absent it builds a fresh document with createXMLDocument or
 * createProjectXMLDocument. The lookup methods read the same files back into maps, lists or
 * strings and fall back to empty results, and deleteConfigs removes one name's entries from all
 * four files. Nothing is cached: every call rereads the file from disk, and the logger is the only
 * shared state.
 */
package com.huawei.modelarts.util;

import com.huawei.modelarts.instance.ssh.DeploymentXml;
import com.huawei.modelarts.instance.ssh.JDKTable;
import com.huawei.modelarts.instance.ssh.SSHConfigs;
import com.huawei.modelarts.instance.ssh.WebServers;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * This tool class is used to add or update sshConfigs.xml, webServers.xml, jdk.table.xml, and deployment.xml.
 */
public class XMLUtil {
    /**
     * Element and attribute names for sshConfigs.xml, shared by the writers and the readers, so
     * renaming one changes both what is written and what is searched for in files already on disk.
     */
    private static final String CONFIGS = "configs";
    private static final String SSH_CONFIG = "sshConfig";
    private static final String HOST = "host";
    private static final String ID = "id";
    private static final String KEY_PATH = "keyPath";
    private static final String PORT = "port";
    private static final String CUSTOM_NAME = "customName";
    private static final String NAME_FORMAT = "nameFormat";
    private static final String USER_NAME = "username";
    private static final String FLAG = "flag";

    /**
     * Names for webServers.xml: entries are webServer elements under an option element named
     * servers, and each entry has one fileTransfer child.
     */
    private static final String OPTION = "option";
    private static final String SERVERS = "servers";
    private static final String NAME = "name";
    private static final String WEB_SERVERS = "webServer";
    private static final String FILE_TRANSFER = "fileTransfer";
    private static final String ACCESS_TYPE = "accessType";
    private static final String SSH_CONFIG_ID = "sshConfigId";
    /**
     * Public because it is also the key under which getPathMappingsAndKeyPair returns the private
     * key path; as an attribute name it is set on every fileTransfer element written here.
     */
    public static final String KEY_PAIR = "keyPair";
    private static final String TRUE_STR = "true";

    /**
     * Names for jdk.table.xml entries. The lowercase names are child elements and attributes of
     * each jdk element; the uppercase names are attribute names on its additional child.
     */
    private static final String JDK = "jdk";
    private static final String VERSION = "version";
    private static final String TYPE = "type";
    private static final String HOME_PATH = "homePath";
    private static final String ROOTS = "roots";
    private static final String CLASS_PATH = "classPath";
    private static final String VALUE = "value";
    private static final String ROOT = "root";
    private static final String COMPOSITE = "composite";
    private static final String SOURCE_PATH = "sourcePath";
    private static final String ADDITIONAL = "additional";
    private static final String INTERPRETER_PATH = "INTERPRETER_PATH";
    private static final String HELPERS_PATH = "HELPERS_PATH";
    private static final String INITIALIZED = "INITIALIZED";
    private static final String VALID = "VALID";
    private static final String RUN_AS_ROOT_VIA_SUDO = "RUN_AS_ROOT_VIA_SUDO";
    private static final String SKELETONS_PATH = "SKELETONS_PATH";
    /**
     * Written as the VERSION attribute of the additional element, separate from the version child
     * element named by VERSION above.
     */
    private static final String VERSION_JDK = "VERSION";
    private static final String WEB_SERVER_CONFIG_ID = "WEB_SERVER_CONFIG_ID";
    private static final String WEB_SERVER_CONFIG_NAME = "WEB_SERVER_CONFIG_NAME";
    private static final String WEB_SERVER_CREDENTIALS_ID = "WEB_SERVER_CREDENTIALS_ID";

    /**
     * Names for the project deployment.xml, where component holds serverData, and serverData holds
     * one paths element per deployment name.
     */
    private static final String SERVER_DATA = "serverData";
    /**
     * Public because it is also the key under which getPathMappingsAndKeyPair returns the remote
     * deploy path.
     */
    public static final String PATHS = "paths";
    /**
     * The lowercase serverdata element nested inside each paths element, distinct from the
     * serverData element directly under component; the mapping lookups go through this one.
     */
    private static final String SERVER_DATA_LOWER = "serverdata";
    private static final String MAPPINGS = "mappings";
    private static final String MAPPING = "mapping";
    private static final String LOCAL = "local";
    private static final String DEPLOY = "deploy";
    private static final String AUTO_UPLOAD = "autoUpload";
    private static final String SERVER_NAME = "serverName";
    private static final String MY_AUTO_UPLOAD = "myAutoUpload";
    private static final String ALWAYS = "ALWAYS";
    private static final String PROJECT_JDK_NAME = "project-jdk-name";

    /**
     * Read and write failures are only logged at info level and never rethrown, so callers see a
     * null root, an empty result or an unchanged file instead of an exception.
     */
    private static Logger logger = Logger.getInstance(XMLUtil.class);

    /**
     * Generate an SSH Connection Parameter XML file
     *
     * @param sshConfigs connection info
     */
    public static void generateSSHConfigsXML(SSHConfigs sshConfigs) {
        // The file lives in the IDE-wide options folder, so its entries are shared by all
        // projects.
        Path sshConfigsPath = Paths.get(getXMLOptionsPath(), "sshConfigs.xml");
        File sshConfigsFile = sshConfigsPath.toFile();
        if (sshConfigsFile.exists()) {
            // A file that exists but cannot be parsed makes the whole call a no-op, so such a file
            // is never replaced here.
            Element element = readXMLDocument(sshConfigsPath.toString());
            if (element == null) {
                return;
            }
            // Relies on the layout application/component/configs/sshConfig, which is what the else
            // branch writes for a new file.
            Element elementConfigs = element.getChild("component").getChild(CONFIGS);
            List<Element> elementList = elementConfigs.getChildren(SSH_CONFIG);

            for (Element sshConfig : elementList) {
                // Entries are matched by id only. On a match just keyPath is replaced and the file
                // is rewritten; host, port, names and flag keep their stored values.
                if (sshConfig.getAttribute(ID).getValue().equals(sshConfigs.getId())) {
                    // The current Connection Exists
                    sshConfig.getAttribute(KEY_PATH).setValue(sshConfigs.getKeyPath());
                    generateXMLDocument(element.getDocument(), getXMLOptionsPath(), "sshConfigs.xml", true);
                    return;
                }
            }

            // No entry has this id, so the new sshConfig is appended after the existing ones and
            // the whole document is written back.
            Element elementNewSSHConfigs = createSSHConfigsElement(sshConfigs);
            // A new connection must be added.
            elementConfigs.addContent(elementNewSSHConfigs);
            generateXMLDocument(element.getDocument(), getXMLOptionsPath(), "sshConfigs.xml", true);
        } else {
            // Create an XML file
            Element element = new Element(CONFIGS);
            element.addContent(createSSHConfigsElement(sshConfigs));
            // Yields application/component[name=SshConfigs]/configs/sshConfig, the same path that
            // the update branch and the readers navigate.
            generateXMLDocument(
                createXMLDocument(element, true, "SshConfigs"), getXMLOptionsPath(), "sshConfigs.xml", true);
        }
    }

    /**
     * Generate an XML file about the Connection Parameters of the remote FTP
     *
     * @param webServers connection info
     */
    public static void generateWebServersXML(WebServers webServers) {
        // Same pattern as generateSSHConfigsXML, except that an existing entry with the same id is
        // left untouched rather than updated.
        Path webServersPath = Paths.get(getXMLOptionsPath(), "webServers.xml");
        File webServersFile = webServersPath.toFile();
        if (webServersFile.exists()) {
            Element element = readXMLDocument(webServersPath.toString());
            if (element == null) {
                return;
            }
            // Relies on the layout application/component/option/webServer, which matches what the
            // else branch creates.
            Element elementOption = element.getChild("component").getChild(OPTION);
            List<Element> elementList = elementOption.getChildren(WEB_SERVERS);
            for (Element webServer : elementList) {
                // A match returns without writing, so changed host, port or name values for an
                // existing id are not applied.
                if (webServer.getAttribute(ID).getValue().equals(webServers.getId())) {
                    // The current Connection Exists
                    return;
                }
            }

            // Appended after any existing webServer entries; the document is then rewritten
            // without an XML declaration.
            Element elementNewWebServers = createWebServerElement(webServers);
            // A new connection must be added.
            elementOption.addContent(elementNewWebServers);
            generateXMLDocument(element.getDocument(), getXMLOptionsPath(), "webServers.xml", true);
        } else {
            // Create an XML file
            Element element = new Element(OPTION);
            // The option element carries name=servers, and the webServer entries go directly
            // inside it.
            element.setAttribute(NAME, SERVERS);
            element.addContent(createWebServerElement(webServers));
            generateXMLDocument(createXMLDocument(element, true, "WebServers"), getXMLOptionsPath(), "webServers.xml",
                true);
        }
    }

    /**
     * Generate an Python Interpreter-related XML file
     *
     * @param jdkTable Python Interpreter Info
     */
    public static void generateJDKTableXML(JDKTable jdkTable) {
        // Interpreter entries are keyed by the value attribute of each jdk's name child, not by an
        // id.
        Path jdkTablePath = Paths.get(getXMLOptionsPath(), "jdk.table.xml");
        File jdkTableFile = jdkTablePath.toFile();
        if (jdkTableFile.exists()) {
            Element element = readXMLDocument(jdkTablePath.toString());
            if (element == null) {
                return;
            }
            // Unlike the other two options files, jdk elements sit directly under component with
            // no container element, which is also how the else branch builds a new file.
            Element elementComponent = element.getChild("component");
            List<Element> elementList = elementComponent.getChildren(JDK);

            // Skip if an interpreter with the same name is already configured
            for (Element jdk : elementList) {
                // An entry with the same name ends the call without writing, so new paths or
                // settings for that name are not stored.
                if (jdk.getChild("name").getAttribute(VALUE).getValue().equals(jdkTable.getName())) {
                    // The current Interpreter Exists
                    return;
                }
            }

            // Appended after existing entries before the rewrite; the else branch instead wraps
            // the single jdk element in application/component[name=ProjectJdkTable].
            Element elementNewJDK = createJDKTableElement(jdkTable);
            // A new Python Interpreter Configuration must be added.
            elementComponent.addContent(elementNewJDK);
            generateXMLDocument(element.getDocument(), getXMLOptionsPath(), "jdk.table.xml", true);
        } else {
            // Create an XML file
            generateXMLDocument(createXMLDocument(createJDKTableElement(jdkTable), true, "ProjectJdkTable"),
                getXMLOptionsPath(), "jdk.table.xml", true);
        }
    }

    /**
     * Generate a deployment.xml file related to SFTP
     *
     * @param deploymentXml SFTP Path Mapping
     * @param projectXmlPath Current Project path
     */
    public static void generateDeploymentXML(DeploymentXml deploymentXml, String projectXmlPath) {
        // Unlike the options files, deployment.xml sits in the given project folder and is written
        // with an XML declaration (noHeader false).
        Path deploymentPath = Paths.get(projectXmlPath, "deployment.xml");
        File deploymentFile = deploymentPath.toFile();
        if (deploymentFile.exists()) {
            Element element = readXMLDocument(deploymentPath.toString());
            if (element == null) {
                return;
            }
            // Expects project/component/serverData/paths, the layout that createProjectXMLDocument
            // produces.
            Element elementComponent = element.getChild("component");
            Element elementServerData = elementComponent.getChild(SERVER_DATA);
            List<Element> elementList = elementServerData.getChildren(PATHS);

            // Update the mapping if the deployment already exists
            for (Element pathsItem : elementList) {
                // Deployments are matched by the name attribute of paths. On a match, component's
                // serverName is switched to this name and only the deploy attribute of the first
                // mapping is replaced; the local attribute keeps its stored value.
                if (pathsItem.getAttribute(NAME).getValue().equals(deploymentXml.getName())) {
                    elementComponent.setAttribute(SERVER_NAME, deploymentXml.getName());

                    // Assumes serverdata/mappings/mapping exist under the matching paths, as
                    // createDeploymentElement writes them.
                    Element mapping = pathsItem.getChild(SERVER_DATA_LOWER).getChild(MAPPINGS).getChild(MAPPING);
                    mapping.setAttribute(DEPLOY, deploymentXml.getDeploy());
                    generateXMLDocument(element.getDocument(), projectXmlPath, "deployment.xml", false);
                    return;
                }
            }

            // Adding a Mapping Relationship
            Element elementPaths = createDeploymentElement(deploymentXml);
            // The new paths entry goes after the existing ones, and serverName is then pointed at
            // it, so the most recently generated deployment becomes the component's selected
            // server.
            elementServerData.addContent(elementPaths);

            elementComponent.setAttribute(SERVER_NAME, deploymentXml.getName());
            generateXMLDocument(element.getDocument(), projectXmlPath, "deployment.xml", false);
        } else {
            // Create an XML file.
            Element element = new Element(SERVER_DATA);
            // A new file also gets autoUpload set to Always and serverName set to this deployment,
            // through createProjectXMLDocument.
            element.addContent(createDeploymentElement(deploymentXml));
            generateXMLDocument(createProjectXMLDocument(element, "PublishConfigData", deploymentXml.getName()),
                projectXmlPath, "deployment.xml", false);
        }
    }

    /**
     * Generates the content in SSHConfigsXML.
     *
     * @param sshConfigs connection info
     * @return sshConfig content
     */
    private static Element createSSHConfigsElement(SSHConfigs sshConfigs) {
        // Add a Remote Server Parameter Configuration
        Element elementSSHConfigs = new Element(SSH_CONFIG);
        // JDOM rejects a null attribute value, so each SSHConfigs getter read here must return a
        // value. JDOM keeps attributes in insertion order, so this is their order in the written
        // file.
        elementSSHConfigs.setAttribute(FLAG, sshConfigs.getFlag());
        elementSSHConfigs.setAttribute(HOST, sshConfigs.getHost());
        elementSSHConfigs.setAttribute(ID, sshConfigs.getId());
        elementSSHConfigs.setAttribute(KEY_PATH, sshConfigs.getKeyPath());
        elementSSHConfigs.setAttribute(PORT, sshConfigs.getPort());
        elementSSHConfigs.setAttribute(CUSTOM_NAME, sshConfigs.getCustomName());
        elementSSHConfigs.setAttribute(NAME_FORMAT, sshConfigs.getNameFormat());
        elementSSHConfigs.setAttribute(USER_NAME, sshConfigs.getUsername());
        return elementSSHConfigs;
    }

    /**
     * Generates the content in WebServersXML.
     *
     * @param webServers FTP Parameter
     * @return content
     */
    private static Element createWebServerElement(WebServers webServers) {
        Element element = new Element(WEB_SERVERS);
        // Builds a webServer element with id and name, holding one fileTransfer child that carries
        // the connection details.
        element.setAttribute(ID, webServers.getId());
        element.setAttribute(NAME, webServers.getName());
        Element elementFileTransfer = new Element(FILE_TRANSFER);
        elementFileTransfer.setAttribute(ACCESS_TYPE, webServers.getAccessType());
        elementFileTransfer.setAttribute(HOST, webServers.getHost());
        elementFileTransfer.setAttribute(PORT, webServers.getPort());
        elementFileTransfer.setAttribute(SSH_CONFIG_ID, webServers.getSshConfigId());
        elementFileTransfer.setAttribute(SSH_CONFIG, webServers.getSshConfig());
        // keyPair is written as the constant true for every entry, whatever the WebServers object
        // holds.
        elementFileTransfer.setAttribute(KEY_PAIR, TRUE_STR);
        element.addContent(elementFileTransfer);
        return element;
    }

    /**
     * Generates the content in JDKTableXML.
     *
     * @param jdkTable Python Interpreter Info
     * @return Python Interpreter Info Content
     */
    private static Element createJDKTableElement(JDKTable jdkTable) {
        Element element = new Element(JDK);
        // The jdk element's version attribute is fixed at 2 for every entry.
        element.setAttribute(VERSION, "2");

        // Add a Name label
        Element elementName = new Element("name");
        // This value is what generateJDKTableXML compares to detect duplicates and what
        // deleteConfigs matches against the text before Python.
        elementName.setAttribute(VALUE, jdkTable.getName());
        element.addContent(elementName);

        // Add a Type label
        Element elementType = new Element(TYPE);
        elementType.setAttribute(VALUE, jdkTable.getType());
        element.addContent(elementType);

        // Add a Version label
        Element elementVersion = new Element(VERSION);
        elementVersion.setAttribute(VALUE, jdkTable.getVersion());
        element.addContent(elementVersion);

        // Add a homePath label
        Element elementHomePath = new Element(HOME_PATH);
        elementHomePath.setAttribute(VALUE, jdkTable.getHomePath());
        element.addContent(elementHomePath);

        // Add a roots tag
        Element elementRoots = new Element(ROOTS);
        // classPath and sourcePath each get a single empty root of type composite; no actual paths
        // are added.
        Element elementClassPath = new Element(CLASS_PATH);
        Element elementSourcePath = new Element(SOURCE_PATH);
        Element elementRootC = new Element(ROOT);
        Element elementRootS = new Element(ROOT);
        elementRootC.setAttribute(TYPE, COMPOSITE);
        elementRootS.setAttribute(TYPE, COMPOSITE);
        elementClassPath.addContent(elementRootC);
        elementSourcePath.addContent(elementRootS);
        elementRoots.addContent(elementClassPath);
        elementRoots.addContent(elementSourcePath);
        element.addContent(elementRoots);

        // Add an additional label
        Element elementAdditional = new Element(ADDITIONAL);
        // All ten settings go as attributes on one additional element, under the uppercase names
        // written exactly as they stand.
        elementAdditional.setAttribute(INTERPRETER_PATH, jdkTable.getInterpreterPath());
        elementAdditional.setAttribute(HELPERS_PATH, jdkTable.getHelpersPath());
        elementAdditional.setAttribute(INITIALIZED, jdkTable.getInitialized());
        elementAdditional.setAttribute(VALID, jdkTable.getValid());
        elementAdditional.setAttribute(RUN_AS_ROOT_VIA_SUDO, jdkTable.getRunAsRootViaSudo());
        elementAdditional.setAttribute(SKELETONS_PATH, jdkTable.getSkeletonsPath());
        elementAdditional.setAttribute(VERSION_JDK, jdkTable.getAddVersion());
        elementAdditional.setAttribute(WEB_SERVER_CONFIG_ID, jdkTable.getWebServerConfigId());
        elementAdditional.setAttribute(WEB_SERVER_CONFIG_NAME, jdkTable.getWebServerConfigName());
        elementAdditional.setAttribute(WEB_SERVER_CREDENTIALS_ID, jdkTable.getWebServerCredentialsId());
        element.addContent(elementAdditional);
        return element;
    }

    /**
     * Generates the paths content of the deployment.xml file.
     *
     * @param deploymentXml SFTP Path Mapping
     * @return deployment.XML Content
     */
    private static Element createDeploymentElement(DeploymentXml deploymentXml) {
        // Builds paths[name]/serverdata/mappings/mapping with deploy and local attributes, one
        // mapping per deployment, which is what the readers fetch with getChild.
        Element element = new Element(PATHS);
        element.setAttribute(NAME, deploymentXml.getName());
        Element elementServerData = new Element(SERVER_DATA_LOWER);
        Element elementMappings = new Element(MAPPINGS);
        Element elementMapping = new Element(MAPPING);
        elementMapping.setAttribute(DEPLOY, deploymentXml.getDeploy());
        elementMapping.setAttribute(LOCAL, deploymentXml.getLocal());
        elementServerData.addContent(elementMappings);
        elementMappings.addContent(elementMapping);
        element.addContent(elementServerData);
        return element;
    }

    /**
     * Update the generated XML file
     *
     * @param document Current XML document
     * @param path Project path
     * @param name Name File
     * @param noHeader Whether to omit the XML declaration
     */
    public static void generateXMLDocument(Document document, String path, String name, Boolean noHeader) {
        // FileOutputStream replaces the whole file content. Any exception is logged and not
        // rethrown, so callers cannot tell whether the write succeeded. The target folder is not
        // created here.
        Path pathName = Paths.get(path, name);
        File file = pathName.toFile();
        XMLOutputter xmlOutputter = new XMLOutputter();
        // Pretty format re-indents the whole document on every rewrite, so whitespace in the saved
        // file can differ from what was read.
        Format format = Format.getPrettyFormat();
        format.setEncoding("UTF-8");
        // noHeader is unboxed here, so it must not be null; true drops the XML declaration, as
        // every options-folder file written here does.
        format.setOmitDeclaration(noHeader);
        xmlOutputter.setFormat(format);
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            xmlOutputter.output(document, outputStream);
        } catch (Exception e) {
            logger.info(e);
        }
    }

    /**
     * Obtain the path of the Options folder.
     *
     * @return Matched Options path
     */
    public static String getXMLOptionsPath() {
        // PathManager.getConfigPath is the IDE's per-user configuration folder; its options
        // subfolder is where sshConfigs.xml, webServers.xml and jdk.table.xml are read and
        // written.
        String configPath = PathManager.getConfigPath();
        Path pathOptions = Paths.get(configPath, "options");
        return pathOptions.toString();
    }

    /**
     * Create a New XML file
     *
     * @param element Tags That Require Additional Additions
     * @param isApplication Whether the root tag is application instead of project
     * @param componentName Name of the component
     * @return Target XML File
     */
    public static Document createXMLDocument(Element element, boolean isApplication, String componentName) {
        // Create a label Header File
        Element elementRoot;
        // isApplication selects the root: application for the options-folder files, or project
        // with version 4. Example: createXMLDocument(configs, true, "SshConfigs") gives
        // application/component[name=SshConfigs]/configs.
        if (isApplication) {
            elementRoot = new Element("application");
        } else {
            elementRoot = new Element("project");
            elementRoot.setAttribute(VERSION, "4");
        }
        Element componentElement = new Element("component");
        componentElement.setAttribute(NAME, componentName);
        elementRoot.addContent(componentElement);
        // The passed element must not already have a parent, because JDOM refuses to add an
        // element that is attached elsewhere; every caller here passes a freshly built one.
        componentElement.addContent(element);
        return new Document(elementRoot);
    }

    /**
     * Create a New XML file
     *
     * @param element Tags That Require Additional Additions
     * @param componentName Name of the component
     * @param serverName Current server Name
     * @return Target XML File
     */
    public static Document createProjectXMLDocument(Element element, String componentName, String serverName) {
        // Create a label Header File
        Element elementRoot = new Element("project");
        // Used for deployment.xml: the root is project version 4, and the component carries name,
        // autoUpload=Always and serverName.
        elementRoot.setAttribute(VERSION, "4");
        // Add a Name Component
        Element componentElement = new Element("component");
        componentElement.setAttribute(NAME, componentName);
        componentElement.setAttribute(AUTO_UPLOAD, "Always");
        componentElement.setAttribute(SERVER_NAME, serverName);

        // Add a option tag
        Element elementOption = new Element(OPTION);
        // This option is added before the passed element, so in the written file myAutoUpload
        // precedes serverData inside component.
        elementOption.setAttribute(NAME, MY_AUTO_UPLOAD);
        elementOption.setAttribute(VALUE, ALWAYS);
        componentElement.addContent(elementOption);

        elementRoot.addContent(componentElement);
        componentElement.addContent(element);
        return new Document(elementRoot);
    }

    /**
     * Reads the xml file and returns the root node.
     *
     * @param xmlNamePath target XML path
     * @return XML Root Tag
     */
    public static Element readXMLDocument(String xmlNamePath) {
        SAXBuilder builder = new SAXBuilder();
        // This parser feature makes any document that contains a DOCTYPE declaration fail to
        // build, which surfaces as a null return below.
        builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        File file = new File(xmlNamePath);
        // Read the file.
        Document document;
        // Stays null when the file is missing, unreadable or malformed; every caller checks for
        // null and then stops or returns an empty result.
        Element rootElement = null;
        try {
            document = builder.build(file);
            // Obtains the root node
            rootElement = document.getRootElement();
        } catch (Exception e) {
            // Only logged; the exception is not passed on to the caller.
            logger.info(e);
        }
        return rootElement;
    }

    /**
     * Obtain the SSH Creation Result
     *
     * @return Returned list data of sshConfigs.xml file
     */
    public static Map<String, SSHConfigs> getSSHConfigsList() {
        // Builds a map from the customName attribute to a partly filled SSHConfigs, only for
        // entries whose username is ma-user.
        Path sshConfigsPath = Paths.get(getXMLOptionsPath(), "sshConfigs.xml");
        File sshConfigsFile = sshConfigsPath.toFile();
        Map<String, SSHConfigs> configsMap = new HashMap<>();
        if (sshConfigsFile.exists()) {
            Element element = readXMLDocument(sshConfigsPath.toString());
            if (element == null) {
                return configsMap;
            }
            Element elementConfigs = element.getChild("component").getChild(CONFIGS);
            List<Element> elementList = elementConfigs.getChildren(SSH_CONFIG);
            for (Element sshConfig : elementList) {
                // getAttributes returns a raw List here, hence the cast. XML allows one attribute
                // per name, so each sshConfig adds at most one entry.
                for (Attribute attribute : (List<Attribute>) sshConfig.getAttributes()) {
                    if (attribute.getName().equals(USER_NAME) && "ma-user".equals(attribute.getValue())) {
                        SSHConfigs sshConfigs = new SSHConfigs();
                        // Write in SSH Parameter Configurations
                        sshConfigs.setHost(sshConfig.getAttributeValue(HOST));
                        // Only host, id, keyPath and nameFormat are copied, so port and customName
                        // stay unset on the returned objects. The key is the stored customName
                        // even when nameFormat is not CUSTOM, and a later entry with the same key
                        // replaces an earlier one.
                        sshConfigs.setId(sshConfig.getAttributeValue(ID));
                        sshConfigs.setKeyPath(sshConfig.getAttributeValue(KEY_PATH));
                        sshConfigs.setNameFormat(sshConfig.getAttributeValue(NAME_FORMAT));
                        // the custom name
                        configsMap.put(sshConfig.getAttributeValue(CUSTOM_NAME), sshConfigs);
                    }
                }
            }
        }
        return configsMap;
    }

    /**
     * Obtain the ma-user SSH configurations keyed by their display name
     *
     * @return Returned list data of sshConfigs.xml file
     */
    public static Map<String, SSHConfigs> getMaUserSSHConfigsList() {
        // Same scan as getSSHConfigsList, but this one also copies port and derives the display
        // name that is used as the key.
        Path sshConfigsPath = Paths.get(getXMLOptionsPath(), "sshConfigs.xml");
        File sshConfigsFile = sshConfigsPath.toFile();
        Map<String, SSHConfigs> configsMap = new HashMap<>();
        if (sshConfigsFile.exists()) {
            Element element = readXMLDocument(sshConfigsPath.toString());
            if (element == null) {
                return configsMap;
            }
            Element elementConfigs = element.getChild("component").getChild(CONFIGS);
            List<Element> elementList = elementConfigs.getChildren(SSH_CONFIG);
            for (Element sshConfig : elementList) {
                for (Attribute attribute : (List<Attribute>) sshConfig.getAttributes()) {
                    if (attribute.getName().equals(USER_NAME) && "ma-user".equals(attribute.getValue())) {
                        SSHConfigs sshConfigs = new SSHConfigs();
                        // Write in SSH Parameter Configurations
                        sshConfigs.setHost(sshConfig.getAttributeValue(HOST));
                        sshConfigs.setId(sshConfig.getAttributeValue(ID));
                        sshConfigs.setKeyPath(sshConfig.getAttributeValue(KEY_PATH));
                        sshConfigs.setNameFormat(sshConfig.getAttributeValue(NAME_FORMAT));
                        // Port must be set before the name is derived, because the generated name
                        // reads it back from sshConfigs.
                        sshConfigs.setPort(sshConfig.getAttributeValue(PORT));

                        String customName;
                        // Obtain a Name
                        if ("CUSTOM".equals(sshConfigs.getNameFormat())) {
                            // Only the CUSTOM name format uses the stored customName attribute.
                            customName = sshConfig.getAttributeValue(CUSTOM_NAME);
                        } else {
                            // Other formats build the name from host and port; for example host
                            // node1 and port 2222 give ma-user@node1:2222. When two entries
                            // produce the same name, only the later one stays in the map.
                            customName = "ma-user@" + sshConfigs.getHost() + ":" + sshConfigs.getPort();
                        }
                        System.out.println(customName);
                        sshConfigs.setCustomName(customName);
                        configsMap.put(customName, sshConfigs);
                    }
                }
            }
        }
        return configsMap;
    }

    /**
     * Obtain the remote path list
     *
     * @param project current project
     * @return SFTP Path List
     */
    public static List<String> getDeploymentList(Project project) {
        // Holds the name of each paths entry in document order. It stays empty when project is
        // null or when the file is missing or unreadable.
        List<String> deploymentList = new ArrayList<>();
        if (project != null) {
            // requireNonNull throws a NullPointerException for a project without a base path
            // instead of building a path from null.
            Path deploymentPath = Paths.get(Objects.requireNonNull(project.getBasePath()), ".idea", "deployment.xml");
            File deploymentFile = deploymentPath.toFile();
            if (deploymentFile.exists()) {
                Element element = readXMLDocument(deploymentPath.toString());
                if (element == null) {
                    return deploymentList;
                }
                Element elementComponent = element.getChild("component");
                Element elementServerData = elementComponent.getChild(SERVER_DATA);
                List<Element> elementList = elementServerData.getChildren(PATHS);
                for (Element path : elementList) {
                    deploymentList.add(path.getAttribute(NAME).getValue());
                }
            }
        }
        return deploymentList;
    }

    /**
     * Deletes the XML file modification information of the target run configuration Added run configuration, related to
     * the path
     *
     * @param name Name of the current Run configuration
     * @param project Current Project
     */
    public static void deleteConfigs(String name, Project project) {
        // Delete the sshConfigs file
        Path sshConfigsPath = Paths.get(getXMLOptionsPath(), "sshConfigs.xml");
        // The four files are handled in turn, all matched against the same name, which must not be
        // null because it is dereferenced below. If any existing file fails to parse, the method
        // returns at that point and the files after it are not touched.
        File sshConfigsFile = sshConfigsPath.toFile();
        if (sshConfigsFile.exists()) {
            Element element = readXMLDocument(sshConfigsPath.toString());
            if (element == null) {
                return;
            }
            Element elementConfigs = element.getChild("component").getChild(CONFIGS);
            List<Element> elementList = elementConfigs.getChildren(SSH_CONFIG);
            for (Element sshConfig : elementList) {
                // Matching against the stored customName from the name side means an entry without
                // that attribute simply does not match.
                if (name.equals(sshConfig.getAttributeValue(CUSTOM_NAME))) {
                    // Only the first match is removed, and the loop exits at once; stopping right
                    // after removeContent also avoids continuing to iterate over the live child
                    // list that was just changed.
                    elementConfigs.removeContent(sshConfig);
                    generateXMLDocument(element.getDocument(), getXMLOptionsPath(), "sshConfigs.xml", true);
                    break;
                }
            }
        }

        // Delete the webServers file.
        Path webServersPath = Paths.get(getXMLOptionsPath(), "webServers.xml");
        File webServersFile = webServersPath.toFile();
        if (webServersFile.exists()) {
            Element element = readXMLDocument(webServersPath.toString());
            if (element == null) {
                return;
            }
            Element elementOption = element.getChild("component").getChild(OPTION);
            List<Element> elementList = elementOption.getChildren(WEB_SERVERS);
            for (Element webServer : elementList) {
                // webServer entries are matched by their name attribute, and again only the first
                // match is removed.
                if (webServer.getAttribute(NAME).getValue().equals(name)) {
                    elementOption.removeContent(webServer);
                    generateXMLDocument(element.getDocument(), getXMLOptionsPath(), "webServers.xml", true);
                    break;
                }
            }
        }

        // Delete the jdk.table file
        Path jdkTablePath = Paths.get(getXMLOptionsPath(), "jdk.table.xml");
        File jdkTableFile = jdkTablePath.toFile();
        if (jdkTableFile.exists()) {
            // Records whether anything matched, so the file is rewritten only when at least one
            // jdk entry is removed.
            boolean deleteFlag = false;
            Element element = readXMLDocument(jdkTablePath.toString());
            if (element == null) {
                return;
            }
            Element elementComponent = element.getChild("component");
            List<Element> elementList = elementComponent.getChildren(JDK);
            // Matches are collected first and removed after the loop, because removing from the
            // live children list while iterating over it would break the iteration. Unlike the
            // other files, every match is removed here.
            List<Element> elementRemoveList = new ArrayList<>();
            for (Element jdk : elementList) {
                // Matching uses the text before the first occurrence of Python, trimmed. Example:
                // "train-job Python 3.7" gives "train-job", which matches the name train-job; a
                // value without Python is compared whole.
                String xmlName = jdk.getChild("name").getAttribute(VALUE).getValue();
                String nameModelArts = xmlName.split("Python")[0].trim();
                if (nameModelArts.equals(name)) {
                    deleteFlag = true;
                    elementRemoveList.add(jdk);
                }
            }
            if (deleteFlag) {
                for (Element elementDelete : elementRemoveList) {
                    elementComponent.removeContent(elementDelete);
                }
                generateXMLDocument(element.getDocument(), getXMLOptionsPath(), "jdk.table.xml", true);
            }
        }

        // Delete the deployment.xml file
        String projectXmlPath = project.getBasePath() + "/.idea";
        // Project files are looked up under the base path plus /.idea, the same folder that
        // getPathMappings and getDeploymentList use.
        Path deploymentPath = Paths.get(projectXmlPath, "deployment.xml");
        File deploymentFile = deploymentPath.toFile();
        if (deploymentFile.exists()) {
            Element element = readXMLDocument(deploymentPath.toString());
            if (element == null) {
                return;
            }
            Element elementComponent = element.getChild("component");
            Element elementServerData = elementComponent.getChild(SERVER_DATA);
            List<Element> elementList = elementServerData.getChildren(PATHS);
            for (Element pathsItem : elementList) {
                // paths entries are matched by name; component's serverName is left as it is, even
                // if it named the removed deployment.
                if (pathsItem.getAttribute(NAME).getValue().equals(name)) {
                    elementServerData.removeContent(pathsItem);
                    generateXMLDocument(element.getDocument(), projectXmlPath, "deployment.xml", false);
                    break;
                }
            }
        }
    }

    /**
     * Obtain the keypair and path mapping relationship by SFTP deployment Name
     *
     * @param name SFTP deployment Name
     * @param project Current Project Object
     * @return Key Pairs and Paths
     */
    public static Map<String, String> getPathMappingsAndKeyPair(String name, Project project) {
        // Combines two independent lookups. Each value is an empty string when its file is
        // missing, unreadable or has no entry for name.
        Map<String, String> keyPairAndPaths = new HashMap<>();
        keyPairAndPaths.put(KEY_PAIR, getKeyPairPath(name));
        keyPairAndPaths.put(PATHS, getPathMappings(name, project));
        return keyPairAndPaths;
    }

    /**
     * Obtain the path of the keyPair file based on the SFTP deployment Name
     *
     * @param name SFTP deployment Name
     * @return Private key path of the key
     */
    private static String getKeyPairPath(String name) {
        // Empty string is the result when the file is missing, unreadable or has no matching
        // entry.
        String keyPairPath = "";
        Path sshConfigsPath = Paths.get(getXMLOptionsPath(), "sshConfigs.xml");
        File sshConfigsFile = sshConfigsPath.toFile();
        if (sshConfigsFile.exists()) {
            Element element = readXMLDocument(sshConfigsPath.toString());
            if (element == null) {
                return keyPairPath;
            }
            Element elementConfigs = element.getChild("component").getChild(CONFIGS);
            List<Element> elementList = elementConfigs.getChildren(SSH_CONFIG);
            for (Element sshConfig : elementList) {
                // Only entries whose nameFormat is CUSTOM are considered, matched on customName,
                // and the first match wins. Entries that use a generated name format are never
                // returned here, whatever their name.
                if ("CUSTOM".equals(sshConfig.getAttributeValue(NAME_FORMAT))) {
                    String configsName = sshConfig.getAttributeValue(CUSTOM_NAME);
                    if (configsName.equals(name)) {
                        keyPairPath = sshConfig.getAttribute(KEY_PATH).getValue();
                        break;
                    }
                }
            }
        }
        return keyPairPath;
    }

    /**
     * Obtain the mapping path based on the SFTP deployment Name
     *
     * @param name SFTP deployment Name
     * @param project Current Project Object
     * @return Remote Mapping Path
     */
    public static String getPathMappings(String name, Project project) {
        // Empty string when the file is missing, unreadable or has no deployment of that name.
        String pathMappings = "";
        String projectXmlPath = project.getBasePath() + "/.idea";
        Path deploymentPath = Paths.get(projectXmlPath, "deployment.xml");
        File deploymentFile = deploymentPath.toFile();
        if (deploymentFile.exists()) {
            Element element = readXMLDocument(deploymentPath.toString());
            if (element == null) {
                return pathMappings;
            }
            Element elementComponent = element.getChild("component");
            Element elementServerData = elementComponent.getChild(SERVER_DATA);
            List<Element> elementList = elementServerData.getChildren(PATHS);
            for (Element pathsItem : elementList) {
                if (pathsItem.getAttribute(NAME).getValue().equals(name)) {
                    // Only the first mapping under the matching paths is read.
                    Element mapping = pathsItem.getChild(SERVER_DATA_LOWER).getChild(MAPPINGS).getChild(MAPPING);
                    // Picks out the deploy attribute by name; an element has at most one such
                    // attribute, so this gives the same value as reading it directly. A mapping
                    // without deploy leaves the result empty.
                    for (Attribute attribute : (List<Attribute>) mapping.getAttributes()) {
                        if (attribute.getName().equals(DEPLOY)) {
                            pathMappings = attribute.getValue();
                        }
                    }
                    // Stops at the first paths entry with that name.
                    break;
                }
            }
        }
        return pathMappings;
    }
}
