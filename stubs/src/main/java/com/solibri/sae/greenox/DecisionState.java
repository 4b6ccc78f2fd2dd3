// Stand-in for the host application's API: the decision taken on an issue.
package com.solibri.sae.greenox;

public class DecisionState {

  /** No decision yet. */
  public static final DecisionState UNDEFINED = new DecisionState();

  private DecisionState() {
  }
}
