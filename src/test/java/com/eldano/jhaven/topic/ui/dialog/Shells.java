package com.eldano.jhaven.topic.ui.dialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/**
 * Test helper for the dialogs that run their own event loop: acts on their shell from inside
 * that loop, the way a user would.
 */
public class Shells {

    /**
     * Runs the action on the shell with this title once it is open. An error in the action, or
     * no such shell within 10 seconds, ends the dialog's loop with that error.
     */
    public static void whenOpen(final String title, final Consumer<Shell> action) {
        final Display display = Display.getDefault();
        final long end = System.currentTimeMillis() + 10000;
        display.timerExec(50, new Runnable() {
            public void run() {
                for (Shell shell : display.getShells()) {
                    if (title.equals(shell.getText()) && shell.isVisible()) {
                        action.accept(shell);
                        return;
                    }
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("no open shell titled " + title);
                }
                display.timerExec(50, this);
            }
        });
    }

    /** The button with this text under the composite, or null. */
    public static Button button(Composite parent, String text) {
        for (Control child : parent.getChildren()) {
            if (child instanceof Button && text.equals(((Button) child).getText())) {
                return (Button) child;
            }
            Button found = child instanceof Composite ? button((Composite) child, text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first control of this class under the composite, or null. */
    public static <T extends Control> T find(Composite parent, Class<T> type) {
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            T found = child instanceof Composite ? find((Composite) child, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Every control of this class under the composite. */
    public static <T extends Control> List<T> all(Composite parent, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            } else if (child instanceof Composite) {
                found.addAll(all((Composite) child, type));
            }
        }
        return found;
    }

    /** Presses the button as a click does. */
    public static void click(Button button) {
        button.notifyListeners(SWT.Selection, new Event());
    }

    /** Checks one radio button of its group and unchecks the others, as a click does. */
    public static void choose(Button radio) {
        for (Control sibling : radio.getParent().getChildren()) {
            if (sibling instanceof Button && (sibling.getStyle() & SWT.RADIO) != 0) {
                ((Button) sibling).setSelection(sibling == radio);
            }
        }
    }
}
