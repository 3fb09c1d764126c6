// Stand-in for the IntelliJ Platform (the host IDE, not available here): the host's reading of a
// plug-in's META-INF/plugin.xml, creating and registering what it declares.
package standin.host;

import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ApplicationComponent;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.startup.StartupActivity;
import com.intellij.openapi.util.IconLoader;
import com.intellij.openapi.wm.StatusBarWidgetProvider;
import com.intellij.openapi.wm.ToolWindowAnchor;
import com.intellij.openapi.wm.ToolWindowFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * What one plugin.xml declares, created with the plug-in's class loader: application components
 * (created, not yet initialised), application services (registered with the application, which
 * loads their state), configurables, tool windows, run configuration types, program runners,
 * post-startup activities and status-bar widget providers. Actions and groups are registered with
 * the {@link ActionManager} under their ids and added to the host's groups {@link #MAIN_MENU},
 * {@link #MAIN_TOOLBAR} and {@link #PROJECT_VIEW_POPUP}.
 */
public final class PluginXml {
    public static final String MAIN_MENU = "MainMenu";

    public static final String MAIN_TOOLBAR = "MainToolBar";

    public static final String PROJECT_VIEW_POPUP = "ProjectViewPopupMenu";

    /** A {@code <toolWindow>} declaration. */
    public record ToolWindowEp(String id, ToolWindowAnchor anchor, String icon, ToolWindowFactory factory) {
    }

    public final List<ApplicationComponent> components = new ArrayList<>();

    public final List<Configurable> configurables = new ArrayList<>();

    public final List<ToolWindowEp> toolWindows = new ArrayList<>();

    public final List<ConfigurationType> configurationTypes = new ArrayList<>();

    public final List<ProgramRunner<?>> runners = new ArrayList<>();

    public final List<StartupActivity> startupActivities = new ArrayList<>();

    public final List<StatusBarWidgetProvider> widgetProviders = new ArrayList<>();

    private final ClassLoader loader;

    private PluginXml(ClassLoader loader) {
        this.loader = loader;
    }

    /**
     * Reads {@code META-INF/plugin.xml} from the class path of {@code loader} and creates and
     * registers everything it declares.
     *
     * @param loader the plug-in's class loader
     * @return the declarations
     * @throws Exception when the file is missing or a class can not be created
     */
    public static PluginXml load(ClassLoader loader) throws Exception {
        PluginXml plugin = new PluginXml(loader);
        ActionManager actions = ActionManager.getInstance();
        for (String id : new String[]{MAIN_MENU, MAIN_TOOLBAR, PROJECT_VIEW_POPUP}) {
            if (actions.getAction(id) == null) {
                actions.registerAction(id, new DefaultActionGroup());
            }
        }
        try (InputStream in = loader.getResourceAsStream("META-INF/plugin.xml")) {
            if (in == null) {
                throw new IllegalStateException("META-INF/plugin.xml is not on the class path");
            }
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            for (Element section : children(document.getDocumentElement(), null)) {
                switch (section.getTagName()) {
                    case "application-components" -> {
                        for (Element component : children(section, "component")) {
                            Element impl = children(component, "implementation-class").get(0);
                            plugin.components.add((ApplicationComponent) plugin.create(impl.getTextContent().trim()));
                        }
                    }
                    case "extensions" -> {
                        for (Element extension : children(section, null)) {
                            plugin.extension(extension);
                        }
                    }
                    case "actions" -> {
                        for (Element action : children(section, null)) {
                            plugin.action(action, null);
                        }
                    }
                    default -> {
                    }
                }
            }
        }
        return plugin;
    }

    /**
     * Extension tags other than the seven handled here are reported on standard error and skipped,
     * whereas the IntelliJ Platform reads many more extension points from plugin.xml.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void extension(Element e) throws ReflectiveOperationException {
        switch (e.getTagName()) {
            case "applicationService" -> {
                String impl = e.getAttribute("serviceImplementation");
                String api = e.hasAttribute("serviceInterface") ? e.getAttribute("serviceInterface") : impl;
                // The service instance is created right here, while plugin.xml is read, whereas
                // the IntelliJ Platform creates an application service only when it is first
                // requested.
                ApplicationManager.getApplication().registerService((Class) loader.loadClass(api), create(impl));
            }
            case "applicationConfigurable" -> configurables.add((Configurable) create(e.getAttribute("instance")));
            case "toolWindow" -> toolWindows.add(new ToolWindowEp(e.getAttribute("id"),
                    ToolWindowAnchor.fromText(e.getAttribute("anchor")), e.getAttribute("icon"),
                    (ToolWindowFactory) create(e.getAttribute("factoryClass"))));
            case "configurationType" -> configurationTypes.add((ConfigurationType) create(e.getAttribute("implementation")));
            case "programRunner" -> runners.add((ProgramRunner<?>) create(e.getAttribute("implementation")));
            case "postStartupActivity" -> startupActivities.add((StartupActivity) create(e.getAttribute("implementation")));
            case "statusBarWidgetProvider" -> widgetProviders.add((StatusBarWidgetProvider) create(e.getAttribute("implementation")));
            default -> System.err.println("plugin.xml: extension <" + e.getTagName() + "> is not supported");
        }
    }

    /**
     * Registers an {@code <action>} or {@code <group>} (with its children) and adds it to
     * {@code parent} and to the groups its {@code <add-to-group>} names; a {@code <reference>}
     * adds an action registered before.
     */
    private void action(Element e, ActionGroup parent) throws ReflectiveOperationException {
        ActionManager manager = ActionManager.getInstance();
        AnAction action;
        switch (e.getTagName()) {
            case "action" -> action = (AnAction) create(e.getAttribute("class"));
            case "group" -> {
                ActionGroup group = e.hasAttribute("class") ? (ActionGroup) create(e.getAttribute("class"))
                        : new DefaultActionGroup();
                group.setPopup(Boolean.parseBoolean(e.getAttribute("popup")));
                action = group;
            }
            case "reference" -> {
                String ref = e.hasAttribute("ref") ? e.getAttribute("ref") : e.getAttribute("id");
                action = manager.getAction(ref);
                if (action == null) {
                    throw new IllegalStateException("plugin.xml: no action with id " + ref);
                }
                addTo(parent, action);
                return;
            }
            // Other tags such as separator and keyboard-shortcut are skipped here, whereas the
            // IntelliJ Platform turns them into group separators and shortcuts.
            default -> {
                return;
            }
        }
        Presentation template = action.getTemplatePresentation();
        if (e.hasAttribute("text")) {
            template.setText(e.getAttribute("text"));
        }
        if (e.hasAttribute("description")) {
            template.setDescription(e.getAttribute("description"));
        }
        if (e.hasAttribute("icon")) {
            template.setIcon(IconLoader.getIcon(e.getAttribute("icon"), action.getClass()));
        }
        manager.registerAction(e.getAttribute("id"), action);
        addTo(parent, action);
        for (Element child : children(e, null)) {
            if (child.getTagName().equals("add-to-group")) {
                AnAction target = manager.getAction(child.getAttribute("group-id"));
                if (!(target instanceof ActionGroup)) {
                    throw new IllegalStateException("plugin.xml: no group with id " + child.getAttribute("group-id"));
                }
                // The anchor and relative-to-action attributes of add-to-group are ignored, so the
                // action always goes to the end of the group, whereas the IntelliJ Platform can
                // place it first, last, or before or after a named action.
                addTo((ActionGroup) target, action);
            } else if (action instanceof ActionGroup) {
                action(child, (ActionGroup) action);
            }
        }
    }

    private static void addTo(ActionGroup group, AnAction action) {
        if (group instanceof DefaultActionGroup) {
            ((DefaultActionGroup) group).add(action);
        } else if (group != null) {
            System.err.println("plugin.xml: cannot add " + action + " to the computed group " + group);
        }
    }

    private Object create(String className) throws ReflectiveOperationException {
        return loader.loadClass(className).getDeclaredConstructor().newInstance();
    }

    private static List<Element> children(Element parent, String tag) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (tag == null || tag.equals(((Element) n).getTagName()))) {
                list.add((Element) n);
            }
        }
        return list;
    }
}
