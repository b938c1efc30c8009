/*
 * Host stand-in: the event args of the operation phases; they carry the rows and the operation key.
 */
package kd.bos.entity.plugin.args;

import kd.bos.dataentity.entity.DynamicObject;

public class BeforeOperationArgs {

    private DynamicObject[] dataEntities;

    private final String operationKey;

    private boolean cancel;

    public BeforeOperationArgs(String operationKey, DynamicObject[] dataEntities) {
        this.operationKey = operationKey;
        this.dataEntities = dataEntities;
    }

    public DynamicObject[] getDataEntities() {
        return dataEntities;
    }

    public void setDataEntities(DynamicObject[] dataEntities) {
        this.dataEntities = dataEntities;
    }

    public String getOperationKey() {
        return operationKey;
    }

    public boolean isCancelOperation() {
        return cancel;
    }

    public void setCancelOperation(boolean cancel) {
        this.cancel = cancel;
    }
}
