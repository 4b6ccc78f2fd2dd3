// Stand-in for the host application's API: a building element (wall, column, door, slab).
package com.solibri.sae.solibri.construction;

import com.solibri.sae.solibri.SEntity;

public class SElement extends SEntity {
}
