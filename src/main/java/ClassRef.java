/***********************************************************************
ClassRef.java - Refrence to a class;
***********************************************************************/

public final class ClassRef {
    /**
     * Class or type name in dotted form; addConstant and toInternalName turn dots into slashes.
     */
    String className = "";
    /**
     * Picks an interface method reference in addConstant when this class owns the method.
     */
    boolean isInterface = false;

    public ClassRef(String className, boolean isInterface) {
        this.className = className;
        this.isInterface = isInterface;
    }

    public ClassRef(String className) {
        this(className, false);
    }
}
