package gov.calnorix;

import gov.calnorix.viewer.GSAViewer;

/** Starts the program once per test JVM, the way the README's start command does. */
public class Program {

  private static boolean started;

  public static synchronized void start() throws Exception {
    if (!started) {
      // Set before main runs, so a start that throws is never tried again.
      started = true;
      GSAViewer.main(new String[] {"stubs/models/example.xml"});
    }
  }
}
