// Stand-in for the host application's API: runs construct() on a new thread; get() waits for it.
package com.solibri.sae.ui;

public abstract class SwingWorker {

  private Object value;
  private Thread thread;

  public abstract Object construct();

  public void start() {
    thread = new Thread(new Runnable() {
      public void run() {
        value = construct();
      }
    });
    thread.start();
  }

  /** Waits until construct has finished and returns its value. */
  public Object get() {
    try {
      thread.join();
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
    return value;
  }
}
