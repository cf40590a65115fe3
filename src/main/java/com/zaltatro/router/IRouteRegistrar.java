package com.zaltatro.router;

/**
 * Registers routes with {@link ActivityRouter} and {@link ServiceRouter}. Implementations are
 * named to {@link com.zaltatro.registry.ClassRegistry}, which creates and runs them.
 */
public interface IRouteRegistrar {
    void register();
}
