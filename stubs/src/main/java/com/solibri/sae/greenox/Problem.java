// Stand-in for the host application's API: an issue found by a rule.
package com.solibri.sae.greenox;

import com.solibri.sae.redox.IssueSeverity;

public class Problem {

  private final IssueSeverity severity;
  private final DecisionState decisionState;

  public Problem(IssueSeverity severity, DecisionState decisionState) {
    this.severity = severity;
    this.decisionState = decisionState;
  }

  public IssueSeverity getSeverity() {
    return severity;
  }

  public DecisionState getDecisionState() {
    return decisionState;
  }
}
