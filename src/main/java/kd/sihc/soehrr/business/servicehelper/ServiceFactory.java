/*
 * Hands out one lazily created instance per requested class, built through its no-argument
 * constructor and cached in a concurrent map.
 */
package kd.sihc.soehrr.business.servicehelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 服务工厂：按类型提供单例服务
 */
public class ServiceFactory {

    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> type) {
        return (T) SERVICES.computeIfAbsent(type, key -> {
            try {
                return key.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                // A failed construction is wrapped and nothing is cached, so the next call tries
                // again.
                throw new IllegalStateException("cannot create service " + key.getName(), e);
            }
        });
    }
}
