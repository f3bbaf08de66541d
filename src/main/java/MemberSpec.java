/**
 * Splits a member reference text "owner/name(params)ret", as ClassFile.getMethodRefString writes
 * it, into its parts. The owner ends at the last '/' before '(', since descriptors hold '/' too.
 */
public final class MemberSpec {
    public String ownerName;
    public String name;
    public String paramDescriptors;
    public String returnDescriptor;

    /**
     * The text must hold '(' and ')' and a '/' before '('. "C/<init>()V" gives owner C, name
     * <init> and empty parameters.
     */
    public MemberSpec(String text) {
        int open = text.indexOf('(');
        int close = text.indexOf(')');
        int slash = text.lastIndexOf('/', open);
        ownerName = text.substring(0, slash);
        name = text.substring(slash + 1, open);
        paramDescriptors = text.substring(open + 1, close);
        returnDescriptor = text.substring(close + 1);
    }
}
