// Stand-in for the host application's API: a file a model was read from.
package com.solibri.sae.redox;

import java.io.File;

public class ExternalFile {

  private final File file;

  public ExternalFile(File file) {
    this.file = file;
  }

  public File getFile() {
    return file;
  }
}
