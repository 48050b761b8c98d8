/*
 * Builds a fixed-layout window that explains assessment sequencing enforcement and lets the user
 * turn strong enforcement on or off through the enableEnforcement property. configureShell creates
 * every widget and opens the shell. It paints a heading, a rule and explanatory text over a
 * stretched background image, then places a checkbox and Save and Cancel buttons at absolute
 * positions. Save writes "true" or "false" and shows a message only when the stored value changed;
 * Cancel and the window's close button dispose the shell without writing. An empty stored value is
 * treated as enabled and written back as "true" when the window opens.
 */
package com.eldano.jhaven.topic.ui.dialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.ifmc.qms.util.LogUtils;
import org.ifmc.qms.util.PropertiesUtil;

/**
 * 
 * EnforcementDialog allows the user to specify the severity of the assessment sequencing rules
 * 
 */
public class EnforcementDialog extends AppDialog {
  public EnforcementDialog(Shell parent) {
    super(parent);
  }

  @Override
  public Control createDialogArea(Composite parent) {
    return parent;
  }

  /**
   * Loads an image from the classpath when inJar is true, otherwise from a file path. On an SWT or
   * I/O failure it prints the error and returns null. The caller owns the returned image and must
   * dispose it.
   */
  public static Image loadImage(String path, boolean inJar) {
    Image newImage = null;
    try {
      if (inJar) {
        // try-with-resources closes the stream once the Image has read it.
        try (InputStream in = EnforcementDialog.class.getClassLoader().getResourceAsStream(path)) {
          newImage = new Image(null, in);
        }
      } else {
        newImage = new Image(null, path);
      }
    } catch (SWTException | IOException ex) {
      System.out.println("Couldn't find " + path);
      ex.printStackTrace();
    }
    return newImage;
  }

  @Override
  protected void configureShell(final Shell enfScreen) {
    super.configureShell(enfScreen);
    // The controls below are placed at absolute positions, so the shell takes no layout.
    enfScreen.setLayout(null);

    try {
      final Display display = enfScreen.getDisplay();
      final Font font_normal = new Font(display, "Tahoma", 10, SWT.NORMAL);
      final Font font_bigger = new Font(display, "Sans", 14, SWT.BOLD);
      final MessageBox messageBoxInfo = new MessageBox(enfScreen, SWT.ICON_INFORMATION);

      // Kept hidden while it is being built and shown again once the checkbox reflects the stored
      // value.
      enfScreen.setVisible(false);
      enfScreen.setFont(font_normal);
      enfScreen.setText("jHAVEN Enforcement Policy");
      final Image windowBg = loadImage("icons/welcomeBG.gif", true);
      // The fonts and the background image belong to this shell and go with it.
      enfScreen.addListener(SWT.Dispose, new Listener() {
        public void handleEvent(Event event) {
          font_normal.dispose();
          font_bigger.dispose();
          if (windowBg != null) {
            windowBg.dispose();
          }
        }
      });

      // manage display of screen elements
      enfScreen.addPaintListener(new PaintListener() {
        public void paintControl(PaintEvent event) {
          Rectangle rect = enfScreen.getClientArea();
          // Stretches the whole image to the current client area, so the background follows any
          // resize.
          event.gc
              .drawImage(windowBg, 0, 0, windowBg.getImageData().width, windowBg.getImageData().height, 0, 0,
                  rect.width, rect.height);
          // Allocated on every paint and disposed at the end of that same paint.
          Color headingColor = new Color(Display.getCurrent(), 90, 90, 145);
          Color textColor = display.getSystemColor(SWT.COLOR_BLACK);

          event.gc.setFont(font_bigger);
          event.gc.setForeground(headingColor);
          // DRAW_DELIMITER is why the \n breaks in the text below are honoured.
          event.gc.drawText("Enforcement", 15, 10, SWT.DRAW_TRANSPARENT | SWT.DRAW_DELIMITER | SWT.DRAW_TAB | SWT.DRAW_MNEMONIC);

          event.gc.drawLine(10, 35, 380, 35);
          event.gc.setForeground(textColor);

          event.gc.setFont(font_normal);
          event.gc
              .drawText(
                  "Assessment sequencing rules are used in one area of the \nsoftware:  Adding assessments.  Please select below the type\nof enforcement preferred. Strong enforcement prohibits the \naddition of assessments in an order that violates the sequencing\nrules. Weak enforcement provides a warning whenever an \nassessment is added in an order that violates the sequencing\nrules, but does not prohibit it.",
                  15, 45, SWT.DRAW_TRANSPARENT | SWT.DRAW_DELIMITER | SWT.DRAW_TAB | SWT.DRAW_MNEMONIC);
          headingColor.dispose();
        }
      });

      // create checkbox for strong enforcement
      final Button enfCheck = new Button(enfScreen, SWT.CHECK);
      enfCheck.setBackground(white);
      enfCheck.setText("&Enable Strong Enforcement");

      //add accessible listeners
      enfCheck.getAccessible().addAccessibleListener(new AccessibleAdapter() {
        @Override
        public void getName(AccessibleEvent event) {
          event.result = "Assessment sequencing rules are used in one area of the software: Adding assessments.  " +
          "Please select below the type of enforcement preferred. Strong enforcement prohibits the addition of " +
          "assessments in an order that violates the sequencing rules. Weak enforcement provides a warning " +
          "whenever an assessment is added in an order that violates the sequencing rules, but does not " +
          "prohibit it.  This screen consists of one checkbox, one save button, and one cancel button.  To "+
          "toggle the checkbox"+
          "press alt plus E.  To save, press alt plus S.  To cancel and return to jhaven, press alt plus C.  "+
          "Current focus is on the enforcement check box.";
        }
      });
      // With no layout, each control needs an explicit size and location to appear.
      enfCheck.setSize(new Point(160, 20));
      enfCheck.setLocation(new Point(15, 185));

      // create ok button
      final Button ok = new Button(enfScreen, SWT.PUSH);
      ok.setText("&Save");
      ok.setSize(new Point(100, 35));
      ok.setLocation(new Point(90, 220));

      //add accessible listeners
      ok.getAccessible().addAccessibleListener(new AccessibleAdapter() {
        @Override
        public void getName(AccessibleEvent event) {
          event.result = "To save the enforcement preference and close this window, press space bar or alt plus S.";
        }
      });
      ok.addListener(SWT.Selection, new Listener() {
        public void handleEvent(Event e) {
          // The listener is registered only for Selection, so this case always matches.
          switch (e.type) {
          case SWT.Selection:
            // Example: stored "true" with the box unchecked writes "false" and shows "Enforcement
            // has been turned off."; stored "true" with the box checked writes "true" and shows
            // nothing.
            String prevValue = PropertiesUtil.getProperty("enableEnforcement", "false");
            String value = "true";
            String msgval = "on";
            if (!enfCheck.getSelection()) {
              value = "false";
              msgval = "off";
            }
            PropertiesUtil.setProperty("enableEnforcement", value);
            //notify user if the enforcement setting has changed
            if (!prevValue.equalsIgnoreCase(value)) {
              messageBoxInfo.setText("Enforcement");
              messageBoxInfo.setMessage("Enforcement has been turned " + msgval + ".");
              messageBoxInfo.open();
            }
            //close window
            enfScreen.setVisible(false);
            enfScreen.dispose();
            break;
          }
        }
      });

      // create cancel button
      final Button cancel = new Button(enfScreen, SWT.PUSH);
      cancel.setText("&Cancel");
      cancel.setSize(new Point(100, 35));
      cancel.setLocation(new Point(200, 220));

      //add accessible listeners
      cancel.getAccessible().addAccessibleListener(new AccessibleAdapter() {
        @Override
        public void getName(AccessibleEvent event) {
          event.result = "To cancel changes and close this window, press space bar or alt plus E.";
        }
      });
      cancel.addListener(SWT.Selection, new Listener() {
        public void handleEvent(Event e) {
          switch (e.type) {
          case SWT.Selection:
            enfScreen.setVisible(false);
            enfScreen.dispose();
            break;
          }
        }
      });

      //set screen attributes and display
      enfScreen.setSize(425, 319);
      enfScreen.setMinimumSize(400, 300);
      enfScreen.pack();

      Rectangle bounds = display.getPrimaryMonitor().getBounds();
      Rectangle rect = enfScreen.getBounds();

      // Centres the shell on the primary monitor, e.g. width 1920 at x 0 with a 425-wide shell
      // gives x = (1920 - 425) / 2 = 747.
      int x = bounds.x + (bounds.width - rect.width) / 2;
      int y = bounds.y + (bounds.height - rect.height) / 2;
      enfScreen.setLocation(x, y);

      enfScreen.layout();
      enfScreen.open();

      // display the enforcement value
      String enfValue = PropertiesUtil.getProperty("enableEnforcement", "");
      if (enfValue.equalsIgnoreCase("")) {
        PropertiesUtil.setProperty("enableEnforcement", "true");
        enfValue = "true";
      }

      if (enfValue.equalsIgnoreCase("true")) {
        enfCheck.setSelection(true);
      } else {
        enfCheck.setSelection(false);
      }

      enfScreen.setVisible(true);
      // Closing from the title bar disposes the shell without saving the checkbox.
      enfScreen.addListener(SWT.Close, new Listener() {
        public void handleEvent(Event event) {
          enfScreen.dispose();
        }
      });

    } catch (Exception e) {
      // The stack trace is logged under "EC" rather than rethrown, so callers see no error.
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      PrintStream printer = new PrintStream(baos);
      e.printStackTrace(printer);
      LogUtils.log(baos.toString(),"EC");
    }
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    parent.setBackground(white);
    createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
  }

  @Override
  protected void buttonPressed(int buttonId) {
    // Any button id closes the dialog; nothing is saved from here.
    close();
  }
}
