/**
 * Tag-only element; Element.write writes its single byte.
 */
public final class ElementKind5
  extends SimpleElement
{
  ElementKind5(int tag)
  {
    super(tag);
  }
}
