// Stand-in for the host application's API: a perspective (a set of views) of the main window.
package com.solibri.saf.core;

public class Perspective {

  private final String id;

  public Perspective(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }
}
