// Stand-in for the host application's API: a compartment outlining a storey's gross area.
package com.solibri.sae.solibri.construction;

import com.solibri.sae.solibri.SEntity;

public class SGrossAreaCompartment extends SEntity {
}
