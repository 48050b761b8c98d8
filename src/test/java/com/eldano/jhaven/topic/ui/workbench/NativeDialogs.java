package com.eldano.jhaven.topic.ui.workbench;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.internal.C;
import org.eclipse.swt.internal.Converter;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.widgets.Display;

/**
 * Test helper for SWT MessageBoxes, which are native GTK dialogs that SWT does not list: reads
 * the message of each open one and closes it.
 */
public class NativeDialogs {

    /** The messages of the GTK message dialogs open now; each is closed. */
    public static List<String> closeMessageBoxes() {
        List<String> messages = new ArrayList<String>();
        long list = GTK.gtk_window_list_toplevels();
        for (long item = list; item != 0; item = OS.g_list_next(item)) {
            long window = OS.g_list_data(item);
            if ("GtkMessageDialog".equals(string(OS.G_OBJECT_TYPE_NAME(window))) && GTK.gtk_widget_get_visible(window)) {
                // SWT shows the box's title as the primary text and its message as the secondary.
                String message = property(window, "secondary-text");
                messages.add(message != null ? message : property(window, "text"));
                GTK.gtk_widget_hide(window);
            }
        }
        OS.g_list_free(list);
        return messages;
    }

    /**
     * Runs the action; a message box it opens is read and closed while it is open.
     *
     * @return the messages of the boxes it opened
     */
    public static List<String> messagesShownBy(Runnable action) {
        final List<String> messages = new ArrayList<String>();
        final Display display = Display.getCurrent();
        Runnable closer = new Runnable() {
            public void run() {
                messages.addAll(closeMessageBoxes());
                display.timerExec(200, this);
            }
        };
        display.timerExec(200, closer);
        try {
            action.run();
        } finally {
            display.timerExec(-1, closer);
        }
        return messages;
    }

    private static String property(long object, String name) {
        long[] value = new long[1];
        OS.g_object_get(object, Converter.wcsToMbcs(name, true), value, 0);
        String text = string(value[0]);
        OS.g_free(value[0]);
        return text;
    }

    private static String string(long pointer) {
        if (pointer == 0) {
            return null;
        }
        int length = C.strlen(pointer);
        byte[] bytes = new byte[length];
        C.memmove(bytes, pointer, length);
        return new String(Converter.mbcsToWcs(bytes));
    }
}
