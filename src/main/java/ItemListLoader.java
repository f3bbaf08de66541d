/**
 * Rebuilds the field list from the document entries, one row per name with the same icon.
 */
final class ItemListLoader implements Runnable {

  private Main owner;

  ItemListLoader(Main owner) {
    this.owner = owner;
  }

  public final void run() {
    owner.fieldList.clear();
    String[] name = owner.document.getFieldNames();
    // Assumes getFieldDescriptor(i) lines up with the name order.
    for (int i = 0; i < name.length; i++)
      owner.fieldList.append(name[i] + " " + owner.document.getFieldDescriptor(i), owner.icons[4]);
  }
}
