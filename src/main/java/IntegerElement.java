/**
 * Element.read makes this for tag 1; it writes only its tag byte.
 */
public final class IntegerElement
  extends SimpleElement
{
  IntegerElement(int tag)
  {
    super(tag);
  }
}
