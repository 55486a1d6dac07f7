package org.valvolor.app.Utils;

public class ProfileUtil {

  public static String getStrippedDescription(String description) {
    // Lines starting with [#] are removed before publishing the text on the profile
    return description.replaceAll("(?m)^#.*(?:\\r?\\n)?", "");
  }

  public static String getTruncatedName(String fullName) {
    if (fullName != null) {
      // Strips punctuation, then keeps the first space-separated word, e.g. "O'Neil, Sam" gives
      // "ONeil".
      String[] strippedFullName = fullName.replaceAll("\\p{P}", "").split(" ");
      return strippedFullName[0];
    }

    return "A Samaritan";
  }



}
