// Stand-in for the host application's API: the containment relation (used as a Class token in getRelated).
package com.solibri.sae.solibri;

import com.solibri.sae.redox.Entity;

public class SContains extends Entity {
}
