package backend;

/**
 * One area of the app's server paths. Each area registers its paths on the server in its own
 * small class and is listed in {@link BackendServer#AREAS}.
 */
public interface Area {
    void register(BackendServer s);
}
