/*
 * Sibling-app stand-in: its service factory, handed on to the project's own ServiceFactory.
 */
package kd.sihc.soebs.business.servicehelper;

public class ServiceFactory {

    public static <T> T getService(Class<T> type) {
        return kd.sihc.soehrr.business.servicehelper.ServiceFactory.getService(type);
    }
}
