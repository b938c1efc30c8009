/*
 * Host stand-in: an error or warning message on a row.
 */
package kd.bos.entity.operate.result;

public class OperateInfo implements IOperateInfo {

    private final String message;

    public OperateInfo(String message) {
        this.message = message;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
