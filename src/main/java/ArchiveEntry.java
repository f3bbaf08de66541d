/**
 * One local-file entry of a zip/jar archive, as returned by ArchiveReader.next().
 */
public final class ArchiveEntry
{
  /** Path inside the archive; directories end in "/". */
  public String name;

  /**
   * Package-private, so only code in this package can create entries.
   */
  ArchiveEntry(String name)
  {
    this.name = name;
  }

  public String toString()
  {
    return name;
  }
}
