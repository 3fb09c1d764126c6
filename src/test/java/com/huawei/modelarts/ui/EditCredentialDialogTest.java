/*
 * Drives EditCredentialDialog through its OK button without showing it. Fields are set by
 * reflection on the event thread, the login result is read from SingleInstance, balloons are found
 * among the open windows, and the stored credential is read back from PasswordSafe. pressOk,
 * field, balloon and STORED are package-level helpers that the other dialog tests reuse. Tests
 * that leave a broken login call StandInCloud.login() at the end, so other tests still start
 * logged in.
 */
package com.huawei.modelarts.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.modelarts.Dialogs;
import com.huawei.modelarts.StandInCloud;
import com.huawei.modelarts.config.SettingsState;
import com.huawei.modelarts.instance.Credential;
import com.huawei.modelarts.instance.SingleInstance;
import com.huawei.modelarts.instance.explorer.JobInfo;
import com.huawei.modelarts.service.CredentialService;
import com.huawei.modelarts.service.ResourceService;
import com.huawei.modelarts.service.TrainingService;
import com.intellij.credentialStore.CredentialAttributes;
import com.intellij.credentialStore.CredentialAttributesKt;
import com.intellij.ide.passwordSafe.PasswordSafe;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.openapi.wm.ToolWindowAnchor;
import com.intellij.openapi.wm.ToolWindowManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The credential dialog's OK, as the Edit Credential action opens it: IAM login, stored credential,
 * notification, explorer and cached resources; a wrong secret key and an empty field.
 */
class EditCredentialDialogTest {
    /**
     * Service name under which the tests read the stored credential from PasswordSafe. okLogsIn
     * clears it first, so any value found afterwards was written by the login.
     */
    static final CredentialAttributes STORED = new CredentialAttributes(
            CredentialAttributesKt.generateServiceName("MySystem", "huaweiCloudCredential"));

    @BeforeAll
    static void host() throws Exception {
        StandInCloud.host();
        // Region and project lists and the HEC auth type are set once for the class. The gateway
        // test changes the auth type and sets it back.
        SettingsState.getInstance().regions = "default";
        SettingsState.getInstance().projects = "default";
        SingleInstance.getInstance().getCredential().setAuthType("HEC");
    }

    /**
     * Builds the dialog, fills it in and presses OK, on the event thread, without showing it.
     */
    static <T> T pressOk(Class<T> type, Object... fieldsAndValues) throws Exception {
        // A one-element array carries the dialog out of the lambda, which cannot assign a local
        // variable.
        Object[] dialog = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                dialog[0] = type.getDeclaredConstructor().newInstance();
                // fieldsAndValues alternates names and values, so an odd count throws on the last
                // value. A JComboBox gets its value selected. Any other field is cast to
                // JTextField, which covers password fields too, since JPasswordField extends it.
                // buttonOK is clicked only after every field is set.
                for (int i = 0; i < fieldsAndValues.length; i += 2) {
                    Object field = field(dialog[0], (String) fieldsAndValues[i]);
                    if (field instanceof JComboBox) {
                        ((JComboBox<?>) field).setSelectedItem(fieldsAndValues[i + 1]);
                    } else {
                        ((JTextField) field).setText((String) fieldsAndValues[i + 1]);
                    }
                }
                ((JButton) field(dialog[0], "buttonOK")).doClick();
            } catch (ReflectiveOperationException e) {
                // Wrapped unchecked so the Runnable can throw it, and invokeAndWait hands it back
                // to the caller.
                throw new IllegalStateException(e);
            }
        });
        return type.cast(dialog[0]);
    }

    static Object field(Object owner, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the owner's own class, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Waits up to ten seconds for a notification balloon that shows the text.
     */
    static boolean balloon(String text) throws InterruptedException {
        // 100 rounds of 100 ms make the ten seconds. Only showing JWindows are searched, and the
        // text may span several labels because labels() joins them.
        for (int i = 0; i < 100; i++) {
            for (Window window : Window.getWindows()) {
                if (window instanceof JWindow && window.isShowing() && labels((Container) window).contains(text)) {
                    return true;
                }
            }
            Thread.sleep(100);
        }
        return false;
    }

    /**
     * Joins the texts of all JLabels below the container, depth first, with no separator. A JLabel
     * matches the first test, so its own children are not searched.
     */
    private static String labels(Container container) {
        StringBuilder text = new StringBuilder();
        for (Component child : container.getComponents()) {
            text.append(child instanceof JLabel ? ((JLabel) child).getText()
                    : child instanceof Container ? labels((Container) child) : "");
        }
        return text.toString();
    }

    private static void login(String sk) throws Exception {
        // Reset first, so a wait on loginSuccess ends on this login and not an earlier one.
        SingleInstance.getInstance().loginSuccess = false;
        // The region box holds display names, so the id cn-north-4 is turned into its name, while
        // the project box takes the id itself.
        pressOk(EditCredentialDialog.class, "akTextField", StandInCloud.AK, "skPasswordField", sk,
                "regionComboBox", CredentialService.getRegionNameById("cn-north-4"), "projectComboBox", "cn-north-4");
    }

    @Test
    void okLogsInStoresTheCredentialAndRefreshesExplorerAndResources() throws Exception {
        ProjectImpl project = new ProjectImpl("credential", Files.createTempDirectory("credential").toString());
        SwingUtilities.invokeAndWait(() -> new ExplorerToolWindowFactory().createToolWindowContent(project,
                ToolWindowManager.getInstance(project).registerToolWindow("ModelArts Explorer", false,
                        ToolWindowAnchor.LEFT)));
        ExplorerToolWindow explorer = SingleInstance.getInstance().getExplorerWindow(project);
        TreeModel before = explorer.getTrainingJobsTree().getModel();
        // A different AK, a cleared PasswordSafe entry and empty resource caches make sure that
        // what the assertions find was put there by this login.
        SingleInstance.getInstance().getCredential().setAk("another user");
        PasswordSafe.getInstance().set(STORED, null);
        ResourceService.clear();

        login(StandInCloud.SK);
        for (int i = 0; i < 100 && !SingleInstance.getInstance().loginSuccess; i++) {
            Thread.sleep(100);
        }
        // Waiting for an empty task on the event thread lets everything the login queued there run
        // first.
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(balloon("The HUAWEI CLOUD credential is valid."));
        // The stored entry is comma-joined, starting with AK, SK, region, project id and auth
        // type.
        assertTrue(PasswordSafe.getInstance().getPassword(STORED).startsWith(StandInCloud.AK + ","
                + StandInCloud.SK + ",cn-north-4,a57051c3ac9c4980882534b64aaefce5,HEC,"));
        // A model object other than the one captured before shows the explorer replaced its tree.
        assertNotSame(before, explorer.getTrainingJobsTree().getModel());
        assertEquals(TrainingService.getTrainProjectJobInfo().stream().map(JobInfo::getJobId)
                .collect(Collectors.toSet()), explorer.getJobInfoMap().keySet());
        // Each private static cache is read by reflection and must hold a non-empty map or list
        // for cn-north-4.
        for (String cache : new String[] {"engineMap", "specMap", "inferSpecMap"}) {
            Field field = ResourceService.class.getDeclaredField(cache);
            field.setAccessible(true);
            Object region = ((Map<?, ?>) field.get(null)).get("cn-north-4");
            assertFalse(region == null || region.equals(Map.of()) || region.equals(List.of()), cache);
        }
    }

    @Test
    void aWrongSecretKeyShowsTheLoginError() throws Exception {
        login("WrongSecretKey");
        assertTrue(balloon("Authentication failed, please check your AK/SK and access authority."));
        assertFalse(SingleInstance.getInstance().loginSuccess);
        StandInCloud.login();
    }

    @Test
    void anEmptyFieldIsRefused() throws Exception {
        try (Dialogs dialogs = new Dialogs(JOptionPane.OK_OPTION)) {
            // A single space counts as empty, and the dialog must refuse it with exactly one
            // message box.
            pressOk(EditCredentialDialog.class, "akTextField", " ", "skPasswordField", "EmptyAkSecret");
            assertEquals("[Access Key ID, Secret Access Key, Region and Project can not be empty.]",
                    dialogs.messages().toString());
        }
        // The refused secret key must not reach the shared credential.
        assertNotEquals("EmptyAkSecret", SingleInstance.getInstance().getCredential().getSk());
    }

    @Test
    void okLeavesTheEventThreadFreeWhileTheLoginWaits() throws Exception {
        SettingsState settings = SettingsState.getInstance();
        String iamEndpoint = settings.iamEndpoint;
        // an IAM endpoint that takes the connection and does not answer yet
        try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Port 0 gave a free loopback port, and pointing the login endpoint at it makes the
            // login connect here. The old value is put back in finally.
            settings.iamEndpoint = "127.0.0.1:" + slow.getLocalPort();
            // pressOk returns only after the OK handler has returned on the event thread, so
            // reaching accept shows the handler did not block on the login.
            login(StandInCloud.SK);
            try (Socket connection = slow.accept()) {
                CountDownLatch eventThread = new CountDownLatch(1);
                // A task posted to the event thread must run within five seconds while the
                // connection is still held unanswered.
                SwingUtilities.invokeLater(eventThread::countDown);
                assertTrue(eventThread.await(5, TimeUnit.SECONDS));
            }
        } finally {
            settings.iamEndpoint = iamEndpoint;
        }
        // Closing the accepted socket ends the login with a network error, which must appear as
        // this balloon.
        assertTrue(balloon("Network exception, please check network or proxy."));
        StandInCloud.login();
    }
}
