/**
 * Tag-only element; Element.write writes its single byte.
 */
public final class ElementKind6
  extends SimpleElement
{
  ElementKind6(int tag)
  {
    super(tag);
  }
}
