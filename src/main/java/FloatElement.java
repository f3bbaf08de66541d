/**
 * Element.read makes this for tag 2; it writes only its tag byte.
 */
public final class FloatElement
  extends SimpleElement
{
  FloatElement(int tag)
  {
    super(tag);
  }
}
