// Stand-in for the host application's API: a curtain wall (glazed as a whole).
package com.solibri.sae.solibri.construction;

public class SCurtainWall extends SWall {
}
