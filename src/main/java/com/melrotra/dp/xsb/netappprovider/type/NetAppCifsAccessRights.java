package com.melrotra.dp.xsb.netappprovider.type;

/**
 * This class is used for defining CIFS access rights.
 * 
 * It supports both the clustered text form and the 7-mode text form.
 *
 */
public enum NetAppCifsAccessRights {

  NO_ACCESS(0), READ(1), CHANGE(2), FULL_CONTROL(3);

  /**
   * Index into both text arrays. The constant order and the array entries must stay aligned, or
   * the wrong text is returned.
   */
  private int _id;
  private static String[] _C_TEXT = { "no_access", "read", "change",
      "full_control" };

  private static String[] _S_TEXT = { "No Access", "Read", "Change",
      "Full Control" };

  private NetAppCifsAccessRights(final int id) {
    _id = id;
  }

  public String getText() {
    return _C_TEXT[_id];
  }

  public String getText7m() {
    return _S_TEXT[_id];
  }

  /**
   * Exact, case-sensitive match on the clustered text. It returns null for null or unknown input.
   */
  public static NetAppCifsAccessRights fromString(final String str) {
    for (final NetAppCifsAccessRights ar : NetAppCifsAccessRights.values()) {
      if (ar.getText().equals(str)) {
        return ar;
      }
    }
    return null;
  }

  /**
   * Same lookup using the 7-mode text, for example "Full Control" instead of "full_control".
   */
  public static NetAppCifsAccessRights fromString7m(final String str) {
    for (final NetAppCifsAccessRights ar : NetAppCifsAccessRights.values()) {
      if (ar.getText7m().equals(str)) {
        return ar;
      }
    }
    return null;
  }

}
