// Stand-in for the host application's API: alternate row striping for SwingX tables.
package com.solibri.sae.ui;

import java.awt.Color;
import org.jdesktop.swingx.decorator.ColorHighlighter;
import org.jdesktop.swingx.decorator.HighlightPredicate;

public class AlternateColorHighlighter extends ColorHighlighter {

  public AlternateColorHighlighter() {
    super(HighlightPredicate.ODD, new Color(235, 240, 250), null);
  }
}
