// Stand-in for the IntelliJ Platform API (the host IDE, not available here): shades of gray.
package com.intellij.ui;

import java.awt.Color;

/** Gray colours by brightness. */
public class Gray extends Color {
    public static final Gray _65 = new Gray(65);
    public static final Gray _90 = new Gray(90);
    public static final Gray _120 = new Gray(120);
    public static final Gray _220 = new Gray(220);
    public static final Gray _240 = new Gray(240);

    private Gray(int level) {
        super(level, level, level);
    }

    public static Gray get(int level) {
        return new Gray(level);
    }
}
