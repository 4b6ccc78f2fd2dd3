// Stand-in for the host application's API: the application class named on the command line.
package com.solibri.modelchecker.core;

public class ModelChecker {
}
