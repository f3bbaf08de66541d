import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Base of the frame entries that start with a tag byte.
 */
public abstract class TaggedItem {
    /**
     * The tag byte, which each subclass writes before its own data.
     */
    int type;

    abstract void write(DataOutputStream stream) throws IOException;
}
