package gov.calnorix.viewer;

import com.solibri.saf.core.Application;

import java.util.Locale;

/**
 * GSAViewer main class
 */
public class GSAViewer {

  public static void main(String[] args) {

    // GSA: Override global locale with en_<default_country>
    String country = Locale.getDefault().getCountry();
    // Keeps the default country but forces English, so an empty default country yields a
    // language-only "en" locale.
    Locale.setDefault(new Locale("en", country));

    // prepend model checker class and append viewer option
    String[] viewerArgs = new String[args.length+2];
    viewerArgs[0] = "com.solibri.modelchecker.core.ModelChecker";
    // Original arguments keep their order between the class name and the trailing flag.
    System.arraycopy(args, 0, viewerArgs, 1, args.length);
    viewerArgs[viewerArgs.length-1] = "-viewer";

    // launch application
    Application.main(viewerArgs);
  }
}
