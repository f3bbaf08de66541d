/**
 * Sorts int arrays.
 */
public final class Sorter {

  /** Ascending, in place (insertion sort; the arrays are short). */
  public static void sort(int[] a) {
    for (int i = 1; i < a.length; i++) {
      int v = a[i];
      int j = i - 1;
      // The strict > keeps equal values in their order. An empty array passes unchanged.
      while (j >= 0 && a[j] > v) {
        a[j + 1] = a[j];
        j--;
      }
      a[j + 1] = v;
    }
  }
}
