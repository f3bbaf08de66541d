//Fills the method list with the methods of the current class
final class RefreshTask
  implements Runnable
{
  private Main owner;
  
  RefreshTask(Main owner)
  {
    this.owner = owner;
  }
  
  /**
   * Each entry is the method name plus its descriptor, so list position i matches method index i.
   */
  public final void run()
  {
    this.owner.pageList.setTitle(this.owner.document.getThisClassName());
    this.owner.pageList.clear();
    String[] names = this.owner.document.getMethodNames();
    for (int i = 0; i < names.length; i++) {
      this.owner.pageList.append(names[i] + this.owner.document.getMethodDescriptor(i), this.owner.icons[5]);
    }
  }
}
