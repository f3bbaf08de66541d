/**
 * A field reference to add to the constant pool: descriptor type, name and owner class.
 */
public final class FieldRefSpec {
    ClassRef type;
    String name;
    ClassRef owner;

    /**
     * Stores the three parts as given, without any check.
     */
    public FieldRefSpec(ClassRef type, String name, ClassRef owner) {
        this.type = type;
        this.name = name;
        this.owner = owner;
    }
}
