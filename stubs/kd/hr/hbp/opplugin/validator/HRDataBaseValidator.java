/*
 * Library stand-in: the library's validator base; this stand-in adds no checks of its own.
 */
package kd.hr.hbp.opplugin.validator;

import kd.bos.entity.validate.AbstractValidator;

public abstract class HRDataBaseValidator extends AbstractValidator {

    @Override
    public void validate() {
    }
}
