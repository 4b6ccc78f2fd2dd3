// Stand-in for the host application's API: the measurement view's tree panel (buildings, tenants and categories trees).
package com.solibri.saf.plugins.measurementplugin.ui;

import com.solibri.sae.redox.Entity;
import com.solibri.sae.redox.EntityFilterInterface;
import com.solibri.sae.solibri.SContains;
import com.solibri.sae.solibri.construction.SBuilding;
import com.solibri.sae.solibri.construction.SBuildingStorey;
import com.solibri.sae.solibri.construction.SSpace;
import com.solibri.sae.solibri.construction.ui.ItemTreeCellRenderer;
import com.solibri.sae.ui.IObjectTreeTable;
import com.solibri.sae.ui.IObjectTreeTableLeafNode;
import com.solibri.sae.ui.IObjectTreeTableModel;
import com.solibri.sae.ui.IObjectTreeTableNode;
import com.solibri.saf.plugins.measurementplugin.MeasurementPlugin;
import com.solibri.saf.plugins.modelhandling.ProductModelHandlingPlugin;
import com.solibri.saf.plugins.selectionplugin.SelectionPlugin;
import com.solibri.saf.plugins.visualizationplugin.VisualizationPlugin;
import com.solibri.saf.plugins.visualizationplugin.VisualizationTask;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.event.ListSelectionListener;

public abstract class MeasurementTreePanel extends JPanel {

  /** Accepts everything but space groups. */
  public static final EntityFilterInterface SPACE_GROUP_FILTER = new EntityFilterInterface() {
    public boolean accept(Entity entity) {
      return !(entity instanceof SSpace) || !((SSpace) entity).isSpaceGroup();
    }
  };

  private static final String[] TREE_NAMES = {"Buildings", "Tenants", "Categories"};

  private final IObjectTreeTable[] treeTables = new IObjectTreeTable[TREE_NAMES.length];
  private final Action[] showTreeToggleActions = new Action[TREE_NAMES.length];
  private final CardLayout cards = new CardLayout();
  private final JPanel cardPanel = new JPanel(cards);
  private int activeTree;

  private final Action areaVisualizationToggleAction = new AbstractAction("Area Visualization") {
    public void actionPerformed(ActionEvent e) {
      boolean on = e.getSource() instanceof JToggleButton ? ((JToggleButton) e.getSource()).isSelected()
          : !Boolean.TRUE.equals(getValue(SELECTED_KEY));
      putValue(SELECTED_KEY, Boolean.valueOf(on));
      showRowVisualization();
    }
  };

  private final Action selectionAction = new AbstractAction("Select") {
    public void actionPerformed(ActionEvent e) {
      Collection spaces = new ArrayList();
      getUserObjects(getActiveTreeTable().getSelectedRows(), SSpace.class, spaces, true);
      Set selection = SelectionPlugin.getInstance().getSelection();
      selection.clear();
      selection.addAll(spaces);
    }
  };

  public MeasurementTreePanel() {
    super(new BorderLayout());
    add(cardPanel, BorderLayout.CENTER);
    areaVisualizationToggleAction.putValue(Action.SHORT_DESCRIPTION, "Show the areas of the selected rows");
    areaVisualizationToggleAction.putValue(Action.SELECTED_KEY, Boolean.FALSE);
    selectionAction.putValue(Action.SHORT_DESCRIPTION, "Select the spaces of the selected rows");
    ListSelectionListener listener = e -> {
      if (!e.getValueIsAdjusting()) {
        showRowVisualization();
      }
    };
    for (int i = 0; i < TREE_NAMES.length; i++) {
      IObjectTreeTable treeTable = new IObjectTreeTable();
      treeTable.setRootVisible(false);
      treeTable.setObjectTreeCellRenderer(new ItemTreeCellRenderer());
      treeTable.getSelectionModel().addListSelectionListener(listener);
      treeTables[i] = treeTable;
      cardPanel.add(new JScrollPane(treeTable), TREE_NAMES[i]);
      final int tree = i;
      showTreeToggleActions[i] = new AbstractAction(TREE_NAMES[i]) {
        public void actionPerformed(ActionEvent e) {
          showTree(tree);
        }
      };
      showTreeToggleActions[i].putValue(Action.SHORT_DESCRIPTION, "Show the " + TREE_NAMES[i].toLowerCase() + " tree");
      showTreeToggleActions[i].putValue(Action.SELECTED_KEY, Boolean.valueOf(i == 0));
    }
  }

  /** The buildings at the top of the buildings tree. */
  protected abstract SBuilding[] getBuildings();

  /** The drawing for the selected rows of the active tree, or null. */
  protected abstract VisualizationTask getRowVisualization(int[] rows);

  /** The root of the categories tree. */
  protected abstract IObjectTreeTableNode createCategoryRootNode();

  /** Rebuilds the trees from the current model. */
  public void updateData() {
    Map buildings = new LinkedHashMap(); // building -> null: its storeys come from the model
    Map tenants = new LinkedHashMap(); // tenant -> (space category -> (space -> null))
    IObjectTreeTableNode categoryRoot = new IObjectTreeTableNode("");
    if (ProductModelHandlingPlugin.getInstance().getCurrentModel() != null) {
      SBuilding[] b = getBuildings();
      for (int i = 0; i < b.length; i++) {
        buildings.put(b[i], null);
        for (Iterator storeys = b[i].getRelated(SContains.class, true, SBuildingStorey.class).iterator(); storeys.hasNext();) {
          for (Iterator spaces = getSpaces((SBuildingStorey) storeys.next()).iterator(); spaces.hasNext();) {
            SSpace space = (SSpace) spaces.next();
            Object tenant = MeasurementPlugin.getInstance().getTenant(space);
            Object category = MeasurementPlugin.getInstance().getSpaceCategory(space);
            if (!tenants.containsKey(tenant)) {
              tenants.put(tenant, new LinkedHashMap());
            }
            Map categories = (Map) tenants.get(tenant);
            if (!categories.containsKey(category)) {
              categories.put(category, new LinkedHashMap());
            }
            ((Map) categories.get(category)).put(space, null);
          }
        }
      }
      categoryRoot = createCategoryRootNode();
    }
    IObjectTreeTableNode[] roots = {new ModelNode("Buildings", buildings), new ModelNode("Tenants", tenants), categoryRoot};
    for (int i = 0; i < roots.length; i++) {
      IObjectTreeTableModel model = new IObjectTreeTableModel();
      model.setRoot(roots[i]);
      treeTables[i].setTreeTableModel(model);
    }
    treeTables[0].expandAll();
    treeTables[1].expandAll();
    VisualizationPlugin.getInstance().repaint();
  }

  public IObjectTreeTable getActiveTreeTable() {
    return treeTables[activeTree];
  }

  /** One toggle per tree; the selected one is shown. */
  public Action[] getShowTreeToggleActions() {
    return showTreeToggleActions;
  }

  /** When on, the selected rows' visualization is drawn in the model view. */
  public Action getAreaVisualizationToggleAction() {
    return areaVisualizationToggleAction;
  }

  /** Puts the spaces of the selected rows into the selection. */
  public Action getSelectionActions() {
    return selectionAction;
  }

  /** Adds the user objects of the class at or below the node (only its children unless recursive). */
  public void getUserObjects(IObjectTreeTableNode node, Class userObjectClass, Collection out, boolean recursive) {
    add(node.getUserObject(), userObjectClass, out);
    List children = node.getChildNodes();
    for (int i = 0; i < children.size(); i++) {
      IObjectTreeTableNode child = (IObjectTreeTableNode) children.get(i);
      if (recursive) {
        getUserObjects(child, userObjectClass, out, true);
      } else {
        add(child.getUserObject(), userObjectClass, out);
      }
    }
  }

  /** The same for the given rows of the active tree. */
  public void getUserObjects(int[] rows, Class userObjectClass, Collection out, boolean recursive) {
    for (int i = 0; i < rows.length; i++) {
      getUserObjects((IObjectTreeTableNode) getActiveTreeTable().getValueAt(rows[i], 0), userObjectClass, out, recursive);
    }
  }

  /** Adds the nodes below the node (only its children unless recursive) whose user object is of the class. */
  public void getChildNodes(IObjectTreeTableNode node, Class userObjectClass, Collection out, boolean recursive) {
    List children = node.getChildNodes();
    for (int i = 0; i < children.size(); i++) {
      IObjectTreeTableNode child = (IObjectTreeTableNode) children.get(i);
      add(child, userObjectClass, out);
      if (recursive) {
        getChildNodes(child, userObjectClass, out, true);
      }
    }
  }

  /** Adds the nodes above the node (only its parent unless recursive) whose user object is of the class. */
  public void getParentNodes(IObjectTreeTableNode node, Class userObjectClass, Collection out, boolean recursive) {
    for (IObjectTreeTableNode p = node.getParent(); p != null; p = recursive ? p.getParent() : null) {
      add(p, userObjectClass, out);
    }
  }

  /** Adds the storeys containing the spaces. */
  public void getSpacesStoreys(Collection spaces, Collection storeys) {
    for (Iterator it = spaces.iterator(); it.hasNext();) {
      Collection s = ((SSpace) it.next()).getRelated(SContains.class, false, SBuildingStorey.class, Integer.MAX_VALUE);
      for (Iterator it2 = s.iterator(); it2.hasNext();) {
        Object storey = it2.next();
        if (!storeys.contains(storey)) {
          storeys.add(storey);
        }
      }
    }
  }

  /** Adds one SSpace[] per storey holding the given spaces of that storey. */
  public void getSpaceArraysByStorey(Collection spaces, Collection out) {
    Map byStorey = new LinkedHashMap();
    for (Iterator it = spaces.iterator(); it.hasNext();) {
      SSpace space = (SSpace) it.next();
      Collection storeys = space.getRelated(SContains.class, false, SBuildingStorey.class, Integer.MAX_VALUE);
      Object storey = storeys.isEmpty() ? null : storeys.iterator().next();
      if (!byStorey.containsKey(storey)) {
        byStorey.put(storey, new ArrayList());
      }
      ((List) byStorey.get(storey)).add(space);
    }
    for (Iterator it = byStorey.values().iterator(); it.hasNext();) {
      List list = (List) it.next();
      out.add(list.toArray(new SSpace[list.size()]));
    }
  }

  private static void add(Object object, Class c, Collection out) {
    Object o = object instanceof IObjectTreeTableNode ? ((IObjectTreeTableNode) object).getUserObject() : object;
    if (c.isInstance(o) && !out.contains(object)) {
      out.add(object);
    }
  }

  /** The spaces (not space groups) of a storey. */
  private static List getSpaces(SBuildingStorey storey) {
    List spaces = new ArrayList();
    for (Iterator it = storey.getRelated(SContains.class, true, SSpace.class, Integer.MAX_VALUE).iterator(); it.hasNext();) {
      SSpace space = (SSpace) it.next();
      if (SPACE_GROUP_FILTER.accept(space)) {
        spaces.add(space);
      }
    }
    return spaces;
  }

  private void showTree(int tree) {
    activeTree = tree;
    cards.show(cardPanel, TREE_NAMES[tree]);
    for (int i = 0; i < showTreeToggleActions.length; i++) {
      showTreeToggleActions[i].putValue(Action.SELECTED_KEY, Boolean.valueOf(i == tree));
    }
    showRowVisualization();
  }

  private void showRowVisualization() {
    VisualizationPlugin view = VisualizationPlugin.getInstance();
    VisualizationTask task = null;
    if (Boolean.TRUE.equals(areaVisualizationToggleAction.getValue(Action.SELECTED_KEY))) {
      task = getRowVisualization(getActiveTreeTable().getSelectedRows());
    }
    if (task != null) {
      task.visualize(view);
    } else {
      view.clearVisualizations();
      view.setVisible(true);
      view.setFootprintsVisible(false);
    }
  }

  /**
   * A node of the buildings or tenants tree: its children are the keys of its map (each mapping to
   * the child's own map), or, without a map, a building's storeys and a storey's spaces.
   */
  private static class ModelNode extends IObjectTreeTableNode {

    private final Map children;

    ModelNode(Object userObject, Map children) {
      super(userObject);
      this.children = children;
    }

    protected Collection getChildren() {
      Object o = getUserObject();
      if (children != null) {
        return children.keySet();
      } else if (o instanceof SBuilding) {
        return ((SBuilding) o).getRelated(SContains.class, true, SBuildingStorey.class);
      } else if (o instanceof SBuildingStorey) {
        return getSpaces((SBuildingStorey) o);
      }
      return Collections.EMPTY_LIST;
    }

    protected IObjectTreeTableNode create(Object child) {
      return child instanceof SSpace ? new IObjectTreeTableLeafNode(child)
          : new ModelNode(child, children == null ? null : (Map) children.get(child));
    }

    protected Comparator getComparator() {
      return getUserObject() instanceof SBuilding ? SBuildingStorey.STOREY_COMPARATOR : super.getComparator();
    }
  }
}
