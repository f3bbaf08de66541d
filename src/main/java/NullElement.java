/**
 * Element.read makes this for tag 5; it writes only its tag byte.
 */
public final class NullElement
  extends SimpleElement
{
  NullElement(int tag)
  {
    super(tag);
  }
}
