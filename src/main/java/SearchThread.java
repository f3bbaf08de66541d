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
  // The offset of one skips the -1 sentinel, so getMatch(0) returns the name index of the first
  // hit.
  return matches[index + 1];
 }

 public final void run() {
  String[] names = main.document.getMethodNames();
  ClassNameResolver cnr = new ClassNameResolver(main.document);
  for (int i = 0; i < names.length; i++) {
   main.pageList.setTitle(names[i]);
   int[] entry = main.document.getCodeIndices(i);
   if (entry == null) continue;
   String f = cnr.resolve(entry);
   if (f.indexOf(query) == -1) continue;
   main.pageList.append(names[i] + main.document.getMethodDescriptor(i), main.icons[5]);
   // A new array one longer is published per hit, so a reader never sees a half-filled slot; e.g.
   // two hits give {-1, 3, 7}.
   int[] m2 = new int[matches.length + 1];
   System.arraycopy(matches, 0, m2, 0, matches.length);
   m2[matches.length] = i;
   matches = m2;
  }
  main.pageList.setTitle(query);
 }
}
