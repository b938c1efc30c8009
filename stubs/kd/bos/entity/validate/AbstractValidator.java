/*
 * Host stand-in: the base of validators. The pipeline hands in the rows, the operation and its
 * option, runs validate() and keeps the messages added.
 */
package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperateInfo;

public abstract class AbstractValidator {

    protected ExtendedDataEntity[] dataEntities;

    private String operateKey;

    private String operationName;

    private OperateOption option;

    private final List<OperateInfo> messages = new ArrayList<>();

    private final List<ExtendedDataEntity> refused = new ArrayList<>();

    public void initialize(ExtendedDataEntity[] dataEntities, String operateKey, String operationName,
                           OperateOption option) {
        this.dataEntities = dataEntities;
        this.operateKey = operateKey;
        this.operationName = operationName;
        this.option = option;
    }

    public abstract void validate();

    public ExtendedDataEntity[] getDataEntities() {
        return dataEntities;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public String getOperationName() {
        return operationName;
    }

    public OperateOption getOption() {
        return option;
    }

    public List<OperateInfo> getMessages() {
        return messages;
    }

    public List<ExtendedDataEntity> getRefused() {
        return refused;
    }

    public void addErrorMessage(ExtendedDataEntity entity, String message) {
        refused.add(entity);
        messages.add(new OperateInfo(message));
    }

    public void addWarningMessage(ExtendedDataEntity entity, String message) {
        messages.add(new OperateInfo(message));
    }
}
