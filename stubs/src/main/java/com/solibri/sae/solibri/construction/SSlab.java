// Stand-in for the host application's API: a slab.
package com.solibri.sae.solibri.construction;

public class SSlab extends SElement {
}
