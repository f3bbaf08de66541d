/**
 * Tag-only element; Element.write writes its single byte.
 */
public final class ElementKind3
  extends SimpleElement
{
  ElementKind3(int tag)
  {
    super(tag);
  }
}
