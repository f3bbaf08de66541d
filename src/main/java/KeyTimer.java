/**
 * Runs a one-shot background thread, stored on its EditorCanvas owner, that after a pause resets
 * the owner's key index and position to -1 and repaints; stop() interrupts that thread and clears
 * the owner's reference, so an interrupted sleep skips the reset.
 */
final class KeyTimer
  implements Runnable
{
  private Object lock;
  private EditorCanvas owner;

  private KeyTimer(EditorCanvas owner, byte unused)
  {
    this.owner = owner;
    // A string literal is interned, so every KeyTimer synchronizes on the same object.
    this.lock = "killtoken";
  }

  public final void start()
  {
    EditorCanvas.setWorker(this.owner, new Thread(this));
    EditorCanvas.getWorker(this.owner).start();
  }

  public final void stop()
  {
    if (EditorCanvas.getWorker(this.owner) != null)
    {
      synchronized (this.lock) { EditorCanvas.getWorker(this.owner).interrupt(); }
      EditorCanvas.setWorker(this.owner, null);
    }
  }

  // Clears the pending key state after a short delay and redraws the canvas
  public final void run()
  {
    try
    {
      Thread.sleep(600L);
      EditorCanvas.resetKeyIndex(this.owner, -1);
      EditorCanvas.resetKeyPos(this.owner, -1);
      this.owner.repaint();
      return;
    }
    catch (Exception e)
    {
    }
  }

  KeyTimer(EditorCanvas owner)
  {
    this(owner, (byte)0);
  }
}
