/*
 * Loads plugin.xml through PluginXml with the test's class loader, then checks that ActionManager
 * returns instances of the project's action classes for each id. It also checks that the remote
 * group sits in the main menu and that the project-view popup holds exactly two file-transfer
 * actions, upload first and download second. Last, it checks the first registered settings
 * configurable and the first tool window's id and factory.
 */
package standin.host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.modelarts.action.EditCredentialAction;
import com.huawei.modelarts.action.FileTransferAction;
import com.huawei.modelarts.action.RemoteGroup;
import com.huawei.modelarts.action.StopTrainingAction;
import com.huawei.modelarts.action.TrainingAction;
import com.huawei.modelarts.config.ApplicationSettingsConfigurable;
import com.huawei.modelarts.ui.ExplorerToolWindowFactory;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;

import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.util.List;

/**
 * plugin.xml, loaded as the host example loads it, registers the project's classes under the ids
 * and texts the code looks up.
 */
class PluginXmlTest {
    @Test
    void registrationsResolveToTheProjectsClassesUnderTheirIds() throws Exception {
        // The config path is set to a fresh temporary directory before the plugin is loaded.
        System.setProperty("idea.config.path", Files.createTempDirectory("config").toString());
        PluginXml plugin = PluginXml.load(PluginXmlTest.class.getClassLoader());
        ActionManager actions = ActionManager.getInstance();
        assertInstanceOf(EditCredentialAction.class, actions.getAction("MAToolkit.EditCredential"));
        assertInstanceOf(TrainingAction.class, actions.getAction("MAToolkit.startMATrain"));
        assertInstanceOf(StopTrainingAction.class, actions.getAction("MAToolkit.stopMATrain"));
        RemoteGroup remote = assertInstanceOf(RemoteGroup.class, actions.getAction("MAToolkit.Remote"));
        // getChildren is called with a null event; List.of throws if any child is null.
        assertTrue(List.of(((ActionGroup) actions.getAction(PluginXml.MAIN_MENU)).getChildren(null)).contains(remote));

        // FileTransferAction tells upload from download by the text of the event's presentation.
        AnAction[] popup = ((ActionGroup) actions.getAction("MAToolkit.ProjectView")).getChildren(null);
        // Position matters: index 0 must be the upload action and index 1 the download action.
        assertEquals(2, popup.length);
        assertTrue(FileTransferAction.isUpload(event(assertInstanceOf(FileTransferAction.class, popup[0]))));
        assertFalse(FileTransferAction.isUpload(event(assertInstanceOf(FileTransferAction.class, popup[1]))));
        assertEquals("ModelArts Download", popup[1].getTemplatePresentation().getText());

        assertInstanceOf(ApplicationSettingsConfigurable.class, plugin.configurables.get(0));
        assertEquals("ModelArts Explorer", plugin.toolWindows.get(0).id());
        assertInstanceOf(ExplorerToolWindowFactory.class, plugin.toolWindows.get(0).factory());
    }

    /**
     * The event carries a clone of the action's template presentation, so isUpload sees the text
     * registered in plugin.xml without changing the template itself.
     */
    private static AnActionEvent event(AnAction action) {
        return AnActionEvent.createFromDataContext("ProjectViewPopup", action.getTemplatePresentation().clone(),
                DataContext.EMPTY_CONTEXT);
    }
}
