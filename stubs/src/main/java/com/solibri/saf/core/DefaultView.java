// Stand-in for the host application's API: a view with a name, an icon, a toolbar and a panel.
package com.solibri.saf.core;

import javax.swing.Icon;

public class DefaultView implements IView {

  private final String id;
  private final String name;
  private Icon icon;
  private ViewPanel viewPanel;
  private DefaultViewToolBar toolBar;

  public DefaultView(String id, String name) {
    this.id = id;
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public Icon getIcon() {
    return icon;
  }

  public void setIcon(Icon icon) {
    this.icon = icon;
  }

  public ViewPanel getViewPanel() {
    return viewPanel;
  }

  public void setViewPanel(ViewPanel viewPanel) {
    this.viewPanel = viewPanel;
  }

  public DefaultViewToolBar getToolBar() {
    return toolBar;
  }

  public void setToolBar(DefaultViewToolBar toolBar) {
    this.toolBar = toolBar;
  }
}
