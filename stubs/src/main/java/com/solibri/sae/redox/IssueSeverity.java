// Stand-in for the host application's API: the severity of an issue found by a rule, with its icon.
package com.solibri.sae.redox;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import javax.swing.Icon;

public class IssueSeverity {

  public static final IssueSeverity MINOR = new IssueSeverity(new Color(240, 200, 0));
  public static final IssueSeverity NORMAL = new IssueSeverity(new Color(255, 128, 0));
  public static final IssueSeverity MAJOR = new IssueSeverity(new Color(220, 0, 0));

  private final Icon icon;

  private IssueSeverity(final Color color) {
    icon = new Icon() {
      public void paintIcon(Component c, Graphics g, int x, int y) {
        g.setColor(color);
        g.fillOval(x + 2, y + 2, 12, 12);
      }

      public int getIconWidth() {
        return 16;
      }

      public int getIconHeight() {
        return 16;
      }
    };
  }

  /** A 16x16 dot in the severity's colour. */
  public Icon getIcon() {
    return icon;
  }
}
