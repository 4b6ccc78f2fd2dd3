// Stand-in for the host application's API: opens a file in the system viewer.
package com.solibri.sae.util;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

public class BrowserLauncher {

  /** Opens the file with the desktop's viewer, or tells where it is when there is none. */
  public static void openURL(File file) throws IOException {
    if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
      Desktop.getDesktop().open(file);
    } else {
      System.out.println("Written: " + file.getAbsolutePath());
    }
  }
}
