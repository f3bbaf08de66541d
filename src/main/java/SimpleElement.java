/**
 * Stores only a tag; the inherited Element.write emits that single byte.
 */
public class SimpleElement
  extends Element
{
  SimpleElement(int tag)
  {
    this.tag = tag;
  }
}
