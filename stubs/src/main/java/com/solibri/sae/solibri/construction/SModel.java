// Stand-in for the host application's API: the product model, and each model file read into it (a sub-model).
package com.solibri.sae.solibri.construction;

import com.solibri.sae.redox.EntityFilterInterface;
import com.solibri.sae.redox.Model;

import java.util.Enumeration;

public class SModel extends Model {

  public int getComponentCount(Class c, EntityFilterInterface filter, boolean unused) {
    int n = 0;
    for (Enumeration e = getEntities(c, filter); e.hasMoreElements(); e.nextElement()) {
      n++;
    }
    return n;
  }

  public int getComponentCount(Class c, boolean unused) {
    return getComponentCount(c, null, unused);
  }
}
