// Stand-in for the host application's API: a building.
package com.solibri.sae.solibri.construction;

import com.solibri.sae.solibri.SEntity;

public class SBuilding extends SEntity {
}
