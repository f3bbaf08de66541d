/**
 * Element.read makes this for tag 6; it writes only its tag byte.
 */
public final class UninitializedThisElement
  extends SimpleElement
{
  UninitializedThisElement(int tag)
  {
    super(tag);
  }
}
