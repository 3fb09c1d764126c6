// Stand-in for the IntelliJ Platform API (the host IDE, not available here): type-to-search.
package com.intellij.ui;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.Popup;
import javax.swing.PopupFactory;

/**
 * Type-to-search on a component: typed characters build a pattern (shown in a small popup at the
 * component's top left), and the next element whose text contains it (ignoring case) is selected.
 * Up/Down move to the previous/next match, Backspace shortens the pattern, Escape or focus loss
 * ends the search. A newer speed search on the same component replaces the older one.
 */
public abstract class SpeedSearchBase<Comp extends JComponent> {
    private static final String KEY = "SpeedSearchBase";

    protected final Comp myComponent;
    private final StringBuilder pattern = new StringBuilder();
    /**
     * The platform shows an editable search field in its popup; this stub shows only a read-only
     * label and builds the pattern from key events on the component itself.
     */
    private final JLabel label = new JLabel();
    private Popup popup;

    private final KeyListener keyListener = new KeyAdapter() {
        @Override
        public void keyTyped(KeyEvent e) {
            char c = e.getKeyChar();
            if (c == KeyEvent.CHAR_UNDEFINED || Character.isISOControl(c) || e.isControlDown() || e.isAltDown()
                    || e.isMetaDown() || (pattern.length() == 0 && c == ' ')) {
                return;
            }
            pattern.append(c);
            search(0, 1);
            e.consume();
        }

        @Override
        public void keyPressed(KeyEvent e) {
            if (pattern.length() == 0) {
                return;
            }
            switch (e.getKeyCode()) {
                case KeyEvent.VK_BACK_SPACE:
                    pattern.setLength(pattern.length() - 1);
                    if (pattern.length() == 0) {
                        hidePopup();
                    } else {
                        search(0, 1);
                    }
                    e.consume();
                    break;
                case KeyEvent.VK_DOWN:
                    search(1, 1);
                    e.consume();
                    break;
                case KeyEvent.VK_UP:
                    search(-1, -1);
                    e.consume();
                    break;
                case KeyEvent.VK_ESCAPE:
                    hidePopup();
                    e.consume();
                    break;
                case KeyEvent.VK_ENTER:
                    hidePopup();
                    break;
                default:
                    break;
            }
        }
    };

    private final FocusAdapter focusListener = new FocusAdapter() {
        @Override
        public void focusLost(FocusEvent e) {
            hidePopup();
        }
    };

    public SpeedSearchBase(Comp component) {
        myComponent = component;
        Object old = component.getClientProperty(KEY);
        if (old instanceof SpeedSearchBase) {
            ((SpeedSearchBase<?>) old).uninstall();
        }
        component.putClientProperty(KEY, this);
        component.addKeyListener(keyListener);
        component.addFocusListener(focusListener);
        label.setOpaque(true);
        label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
                BorderFactory.createEmptyBorder(1, 4, 1, 4)));
    }

    protected abstract int getSelectedIndex();

    protected abstract Object[] getAllElements();

    protected abstract String getElementText(Object element);

    protected abstract void selectElement(Object element, String selectedText);

    /** Whether {@code text} matches the typed pattern. */
    protected boolean isMatchingElement(String text, String pattern) {
        return text != null && text.toLowerCase().contains(pattern.toLowerCase());
    }

    public String getEnteredPrefix() {
        return pattern.length() == 0 ? null : pattern.toString();
    }

    public boolean isPopupActive() {
        return popup != null;
    }

    /** Looks from the selected element plus {@code offset}, in direction {@code step}, wrapping around. */
    private void search(int offset, int step) {
        Object[] elements = getAllElements();
        String text = pattern.toString();
        boolean found = false;
        if (elements != null && elements.length > 0) {
            int start = Math.max(getSelectedIndex(), 0) + offset;
            for (int i = 0; i < elements.length; i++) {
                int index = Math.floorMod(start + i * step, elements.length);
                if (isMatchingElement(getElementText(elements[index]), text)) {
                    selectElement(elements[index], text);
                    found = true;
                    break;
                }
            }
        }
        showPopup(text, found);
    }

    private void showPopup(String text, boolean found) {
        closePopup();
        if (!myComponent.isShowing()) {
            return;
        }
        label.setText("Search for: " + text);
        label.setBackground(found ? new Color(0xFFFFE0) : new Color(0xFFD8D8));
        Point location = myComponent.getVisibleRect().getLocation();
        javax.swing.SwingUtilities.convertPointToScreen(location, myComponent);
        popup = PopupFactory.getSharedInstance().getPopup(myComponent, label, location.x, location.y - label.getPreferredSize().height);
        popup.show();
    }

    private void closePopup() {
        if (popup != null) {
            popup.hide();
            popup = null;
        }
    }

    private void hidePopup() {
        closePopup();
        pattern.setLength(0);
    }

    private void uninstall() {
        hidePopup();
        myComponent.removeKeyListener(keyListener);
        myComponent.removeFocusListener(focusListener);
    }
}
