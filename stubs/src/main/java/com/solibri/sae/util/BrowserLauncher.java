// Stand-in for the host application's API: opens a file in the system viewer.
package com.solibri.sae.util;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

public class BrowserLauncher {

  /** Opens the file with the desktop's viewer; where there is none, tells where the file is. */
  public static void openURL(File file) throws IOException {
    try {
      Desktop.getDesktop().open(file);
    } catch (UnsupportedOperationException | IOException e) {
      System.out.println("Written: " + file.getAbsolutePath());
    }
  }
}
