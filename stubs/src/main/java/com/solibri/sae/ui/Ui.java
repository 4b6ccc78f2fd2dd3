// Stand-in for the host application's API: small Swing helpers.
package com.solibri.sae.ui;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JScrollPane;

public class Ui {

  public static void centerInContainer(Window window, Component container) {
    window.setLocationRelativeTo(container);
  }

  public static JScrollPane createScrollPane(JComponent component) {
    return new JScrollPane(component);
  }

  /** Lets the user choose a directory; null on cancel. */
  public static File getDirectory(Component parent, String title, String approveText, File current) {
    JFileChooser chooser = new JFileChooser(current);
    chooser.setDialogTitle(title);
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    return chooser.showDialog(parent, approveText) == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null;
  }
}
