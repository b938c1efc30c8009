/*
 * Sibling-app stand-in: the employee of a user, read as SihcIHSPMService reads it.
 */
package kd.sihc.soebs.business.infrastructure.client;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sihc.soebs.business.application.external.SihcIHSPMService;

public interface IEmployeeWrapperService {

    static IEmployeeWrapperService getInstance() {
        return SihcIHSPMService::getEmployeeModelId;
    }

    DynamicObject queryEmployeeByUser(long userId);
}
