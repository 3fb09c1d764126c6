/*
 * Prints timestamped lines to an IDE console view, in normal or error style, and does nothing when
 * the view is null.
 */
package com.huawei.modelarts.util;

import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ViewPrint {
    /**
     * A new formatter is built on each call. The pattern ends in two spaces, which separate the
     * time from the message that info and error append.
     */
    public static String getTime() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss  ");
        return simpleDateFormat.format(new Date());
    }

    public static void info(String content, ConsoleView outputView) {
        if (outputView == null) {
            return;
        }
        outputView.print(getTime() + content + System.lineSeparator(),
                ConsoleViewContentType.NORMAL_OUTPUT);
    }

    public static void error(String content, ConsoleView outputView) {
        if (outputView == null) {
            return;
        }
        outputView.print(getTime() + content + System.lineSeparator(),
                ConsoleViewContentType.ERROR_OUTPUT);
    }
}
