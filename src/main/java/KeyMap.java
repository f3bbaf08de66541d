/**
 * Key tables of the editor's multi-tap input and the menus' digit keys.
 */
final class KeyMap {
  /**
   * The characters of keys 1 to 9: entries 0-8 for input mode 0, 9-17 for input mode 1. A key
   * pressed again cycles through its characters.
   */
  static final String[] labels = {
    "/;()[<>.,:_$\"-1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9",
    "/;()[<>.,:_$\"-1", "ABC2", "DEF3", "GHI4", "JKL5", "MNO6", "PQRS7", "TUV8", "WXYZ9" };

  /**
   * Turns the key codes of '1'..'9' into 1..9 and passes the navigation codes -1..-7 (up, down,
   * left, right, fire, left and right soft key) through; any other key gives 0.
   */
  static int toDigit(int keyCode) {
    // '1'..'9' are 49..57, so '5' (53) gives 5. '0', '*' and '#' give 0.
    if (keyCode >= '1' && keyCode <= '9')
      return keyCode - '0';
    return keyCode >= -7 && keyCode <= -1 ? keyCode : 0;
  }
}
