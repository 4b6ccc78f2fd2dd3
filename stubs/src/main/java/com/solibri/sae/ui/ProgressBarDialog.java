// Stand-in for the host application's API: a non-modal progress dialog with a note and a bar.
package com.solibri.sae.ui;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class ProgressBarDialog {

  private final JDialog dialog;
  private final JLabel note;
  private final JProgressBar progressBar;
  private final JButton cancelButton = new JButton("Cancel");
  private final long created = System.currentTimeMillis();
  private int millisToPopup = 2000;

  public ProgressBarDialog(Frame parent, String title, String note, int min, int max) {
    dialog = new JDialog(parent, title, false);
    this.note = new JLabel(note);
    progressBar = new JProgressBar(min, max);
    cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        close();
      }
    });
    JPanel panel = new JPanel(new BorderLayout(5, 5));
    panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    panel.add(this.note, BorderLayout.NORTH);
    panel.add(progressBar, BorderLayout.CENTER);
    panel.add(cancelButton, BorderLayout.SOUTH);
    dialog.getContentPane().add(panel);
    dialog.setSize(350, 130);
    dialog.setLocationRelativeTo(parent);
  }

  public JDialog getDialog(int unused) {
    return dialog;
  }

  public JProgressBar getProgressBar() {
    return progressBar;
  }

  public void hideCancelButton() {
    cancelButton.setVisible(false);
  }

  public void setMillisToPopup(int millis) {
    millisToPopup = millis;
  }

  /** The stand-in decides at each setProgress, so this has nothing to keep. */
  public void setMillisToDecideToPopup(int millis) {
  }

  public void setNote(String text) {
    note.setText(text);
  }

  /** Sets the bar and shows the dialog once the work has lasted millisToPopup. */
  public void setProgress(int value) {
    progressBar.setValue(value);
    if (!dialog.isVisible() && System.currentTimeMillis() - created >= millisToPopup) {
      dialog.setVisible(true);
    }
  }

  public void close() {
    dialog.dispose();
  }
}
