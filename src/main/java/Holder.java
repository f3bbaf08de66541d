/**
 * Mutable int box whose value starts at 1.
 */
public final class Holder
{
    public int value;

    public Holder()
    {
        super();
        this.value = 1;
    }
}
