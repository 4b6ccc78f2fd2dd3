// Stand-in for the host application's API: a rule of a rule set, with its parameters and the problems it found.
package com.solibri.sae.greenox;

import com.solibri.sae.redox.Entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class Constraint extends Entity {

  /** True once the rule has been run. */
  protected boolean checked;
  /** The problems (Problem) found by the last run. */
  protected final Collection problems = new ArrayList();
  /** The rule's named parameters. */
  protected final Map parameters = new HashMap();

  public boolean isChecked() {
    return checked;
  }

  public Collection getProblems() {
    return problems;
  }

  public Object getControlParameter(String name) {
    return parameters.get(name);
  }
}
