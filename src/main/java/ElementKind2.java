/**
 * Tag-only element; Element.write writes its single byte.
 */
public final class ElementKind2
  extends SimpleElement
{
  ElementKind2(int tag)
  {
    super(tag);
  }
}
