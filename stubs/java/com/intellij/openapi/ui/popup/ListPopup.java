// Stand-in for the IntelliJ Platform API (the host IDE, not available here): list popup.
package com.intellij.openapi.ui.popup;

import java.awt.Component;

/** A popup offering a list of choices. */
public interface ListPopup {
    void showUnderneathOf(Component component);
}
