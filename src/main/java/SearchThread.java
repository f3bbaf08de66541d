/**
 * Searches methods in the background, on a thread the constructor starts, for disassembled code
 * that contains a query. The list title tracks the method being scanned, and methods without code
 * are skipped. Each hit is appended to the page list and its method index to a copied, reassigned
 * array, so getMatch(k) gives the method behind the k-th hit.
 */
public final class SearchThread implements Runnable {

 private Main main;
 private String query;
 // index 0 holds a -1 sentinel; real matches start at index 1
 private volatile int[] matches = new int[]{-1};

 public SearchThread(Main m, String q) {
  main = m;
  query = q;
  new Thread(this).start();
 }

 public final int getMatch(int index) {
  return matches[index + 1];
 }

 public final void run() {
  String[] names = main.document.getMethodNames();
  Disassembler cnr = new Disassembler(main.document);
  for (int i = 0; i < names.length; i++) {
   main.pageList.setTitle(names[i]);
   int[] code = main.document.getCode(i);
   if (code == null) continue;
   String listing = cnr.resolve(code);
   if (listing.indexOf(query) == -1) continue;
   main.pageList.append(names[i] + main.document.getMethodDescriptor(i), main.icons[5]);
   int[] newMatches = new int[matches.length + 1];
   System.arraycopy(matches, 0, newMatches, 0, matches.length);
   newMatches[matches.length] = i;
   matches = newMatches;
  }
  main.pageList.setTitle(query);
 }
}
