// Stand-in for the host application's API: comparison operators of the filters.
package com.solibri.saf.plugins.filteringplugin;

import java.util.regex.Pattern;

public class Operators {

  /** The value matches the pattern, where * stands for any text and ? for one character. */
  public static final Operators MATCHES = new Operators();

  private Operators() {
  }

  public boolean accept(Object value, Object pattern) {
    if (value == null || pattern == null) {
      return false;
    }
    StringBuilder regex = new StringBuilder();
    for (char c : pattern.toString().toCharArray()) {
      regex.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
    }
    return value.toString().matches(regex.toString());
  }
}
