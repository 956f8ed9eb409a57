/*
 * Stand-in for the text part of the maker's hgb base library, which is not available. The texts
 * of a language are read from the resource that the setting "texts" names, followed by the
 * language and ".properties" (UTF-8); {0}, {1}, ... in a text take the arguments.
 */
package hgb.lib;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Properties;

import javax.swing.JComponent;

/** Texts of the current language. */
public final class HGBaseText {
  private static Properties texts = new Properties();

  private HGBaseText() {
  }

  /**
   * Loads the texts of a language.
   * @param language language, as the configuration "language" holds it
   */
  public static synchronized void setLanguage(final String language) {
    Properties newTexts = new Properties();
    try (InputStream in = HGBaseText.class.getResourceAsStream(HGBaseSettings.get("texts") + language + ".properties")) {
      newTexts.load(new InputStreamReader(in, StandardCharsets.UTF_8));
    }
    catch (IOException | NullPointerException e) {
      System.err.println("No texts for language " + language);
    }
    texts = newTexts;
    // Swing's own texts (dialog buttons, colour chooser) follow as well
    JComponent.setDefaultLocale(Locale.forLanguageTag(language));
  }

  /**
   * @param id text id
   * @param args arguments for {0}, {1}, ...
   * @return the text, or the id when no text has it
   */
  public static synchronized String getText(final String id, final String... args) {
    String text = texts.getProperty(id, id);
    for (int i = 0; i < args.length; i++) {
      text = text.replace("{" + i + "}", args[i]);
    }
    return text;
  }
}
