// Stand-in for the IntelliJ Platform API (the host IDE, not available here): creates tabs.
package com.intellij.ui.content;

import com.intellij.ui.content.impl.ContentImpl;

import javax.swing.JComponent;

/** Creates {@link Content}s; reached through {@code ContentFactory.SERVICE.getInstance()}. */
public class ContentFactory {
    public static final Service SERVICE = new Service();

    private static final ContentFactory INSTANCE = new ContentFactory();

    public Content createContent(JComponent component, String displayName, boolean isLockable) {
        return new ContentImpl(component, displayName, isLockable);
    }

    /** Access to the factory. */
    public static final class Service {
        public ContentFactory getInstance() {
            return INSTANCE;
        }
    }
}
