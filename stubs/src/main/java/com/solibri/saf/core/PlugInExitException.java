// Stand-in for the host application's API: thrown by a plug-in that refuses to exit.
package com.solibri.saf.core;

public class PlugInExitException extends Exception {
}
