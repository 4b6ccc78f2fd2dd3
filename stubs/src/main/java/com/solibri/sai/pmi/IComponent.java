// Stand-in for the host application's API: a building component of the product model.
package com.solibri.sai.pmi;

public interface IComponent {
}
