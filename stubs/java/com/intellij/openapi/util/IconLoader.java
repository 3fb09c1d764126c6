// Stand-in for the IntelliJ Platform API (the host IDE, not available here): icon loading.
package com.intellij.openapi.util;

import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Loads icons from the class path. Swing cannot draw SVG: for {@code x.svg} a same-named
 * {@code x.png} is used if present, else a transparent image of the SVG's size (16x16 by default).
 * Never returns null; the icon's description is its path.
 */
public class IconLoader {
    private static final Map<String, Icon> CACHE = new ConcurrentHashMap<>();
    private static final Pattern SIZE = Pattern.compile("\\b(width|height)=\"(\\d+)");

    public static Icon getIcon(String path) {
        return getIcon(path, IconLoader.class);
    }

    public static Icon getIcon(String path, Class<?> aClass) {
        String absolute = path.startsWith("/") ? path : "/" + path;
        return CACHE.computeIfAbsent(absolute, p -> load(p, aClass));
    }

    private static Icon load(String path, Class<?> aClass) {
        if (path.endsWith(".svg")) {
            URL png = aClass.getResource(path.substring(0, path.length() - 4) + ".png");
            if (png != null) {
                return new ImageIcon(png, path);
            }
            int width = 16;
            int height = 16;
            URL svg = aClass.getResource(path);
            if (svg != null) {
                try (InputStream in = svg.openStream()) {
                    Matcher m = SIZE.matcher(new String(in.readNBytes(2048), StandardCharsets.UTF_8));
                    while (m.find()) {
                        int value = Math.max(1, Math.min(256, Integer.parseInt(m.group(2))));
                        if (m.group(1).equals("width")) {
                            width = value;
                        } else {
                            height = value;
                        }
                    }
                } catch (Exception ignored) {
                    // keep the default size
                }
            } else {
                System.err.println("Icon not found: " + path);
            }
            return new ImageIcon(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), path);
        }
        URL url = aClass.getResource(path);
        if (url == null) {
            System.err.println("Icon not found: " + path);
            return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), path);
        }
        return new ImageIcon(url, path);
    }
}
