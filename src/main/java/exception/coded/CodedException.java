/*
 * Checked exception keeping a numeric id in exceptionId; messages start with it, so id 42 and
 * "disk full" give "42:disk full".
 */
package exception.coded;

public class CodedException extends Exception {
    public int exceptionId;
    public CodedException(int exceptionId, String message)  {
        super(exceptionId +":" + message);
        this.exceptionId = exceptionId;
    }

    public CodedException(int exceptionId, String message, Throwable ex) {
        super(exceptionId +":" + message , ex);
        this.exceptionId = exceptionId;
    }

    /**
     * Here the message is the id alone, so id 42 gives "42".
     */
    public CodedException(int exceptionId, Throwable ex) {
        super(String.valueOf(exceptionId), ex);
        this.exceptionId = exceptionId;
    }

}
