/**
 * Tag-only element; Element.write writes its single byte.
 */
public final class ElementKind1
  extends SimpleElement
{
  ElementKind1(int tag)
  {
    super(tag);
  }
}
