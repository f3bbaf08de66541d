/**
 * An entry of a Code attribute's exception table. A catchType of 0 catches everything; any other
 * value is the pool index of a class.
 */
public final class ExceptionHandler {
    /**
     * Offsets index the method's bytecode; startPc is inclusive and endPc exclusive, as in the
     * class file format.
     */
    public int startPc;
    public int endPc;
    public int handlerPc;
    public int catchType;

    public ExceptionHandler(int startPc, int endPc, int handlerPc, int catchType) {
        this.startPc = startPc;
        this.endPc = endPc;
        this.handlerPc = handlerPc;
        this.catchType = catchType;
    }
}
