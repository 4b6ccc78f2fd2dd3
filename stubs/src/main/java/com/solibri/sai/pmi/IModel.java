// Stand-in for the host application's API: a product model.
package com.solibri.sai.pmi;

public interface IModel {
}
