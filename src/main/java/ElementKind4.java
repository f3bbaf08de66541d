/**
 * Tag-only element; Element.write writes its single byte.
 */
public final class ElementKind4
  extends SimpleElement
{
  ElementKind4(int tag)
  {
    super(tag);
  }
}
