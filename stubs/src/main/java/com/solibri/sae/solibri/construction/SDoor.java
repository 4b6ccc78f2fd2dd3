// Stand-in for the host application's API: a door.
package com.solibri.sae.solibri.construction;

public class SDoor extends SElement {
}
