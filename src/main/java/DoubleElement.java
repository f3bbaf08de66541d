/**
 * Element.read makes this for tag 3; it writes only its tag byte.
 */
public final class DoubleElement
  extends SimpleElement
{
  DoubleElement(int tag)
  {
    super(tag);
  }
}
