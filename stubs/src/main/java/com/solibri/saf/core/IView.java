// Stand-in for the host application's API: a view the plug-ins contribute to the main window.
package com.solibri.saf.core;

public interface IView {
}
