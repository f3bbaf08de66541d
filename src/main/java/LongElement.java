/**
 * Element.read makes this for tag 4; it writes only its tag byte.
 */
public final class LongElement
  extends SimpleElement
{
  LongElement(int tag)
  {
    super(tag);
  }
}
