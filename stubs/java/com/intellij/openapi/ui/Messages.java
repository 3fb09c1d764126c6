// Stand-in for the IntelliJ Platform API (the host IDE, not available here): message dialogs.
package com.intellij.openapi.ui;

import javax.swing.JOptionPane;

/** Standard dialogs (JOptionPane); the answer constants match JOptionPane's options. */
public class Messages {
    public static final int OK = JOptionPane.OK_OPTION;
    public static final int YES = JOptionPane.YES_OPTION;
    public static final int NO = JOptionPane.NO_OPTION;
    public static final int CANCEL = JOptionPane.CANCEL_OPTION;

    public static void showInfoMessage(String message, String title) {
        JOptionPane.showMessageDialog(null, message, title, JOptionPane.INFORMATION_MESSAGE);
    }

    public static void showErrorDialog(String message, String title) {
        JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
    }

    public static int showYesNoDialog(String message, String title, javax.swing.Icon icon) {
        return JOptionPane.showConfirmDialog(null, message, title, JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE, icon);
    }
}
