/**
 * A method reference to add to the constant pool; a null parameterTypes array means "()".
 */
public final class MethodRefSpec {
    ClassRef owner;
    ClassRef returnType;
    String name;
    ClassRef[] parameterTypes;

    /**
     * Stores the four parts as given, without checks. parameterTypes may be null.
     */
    public MethodRefSpec(ClassRef owner, ClassRef returnType, String name, ClassRef[] parameterTypes) {
        this.owner = owner;
        this.returnType = returnType;
        this.name = name;
        this.parameterTypes = parameterTypes;
    }
}
