package engine.crypto.providers;

import engine.Bridge;
import engine.Fail;

/**
 * Engine stand-in for com.obbetra.crypto.providers.Provider's natives (the base of the built-in
 * provider and of the PKCS#11 / remote-service sessions): closing a provider. An engine provider
 * object that is AutoCloseable (a session holding a token or connection) is closed too.
 */
public final class Provider {
    private Provider() {
    }

    public static boolean close(long handle) {
        Object provider = Bridge.object(handle);
        try {
            if (provider instanceof AutoCloseable) ((AutoCloseable) provider).close();
        } catch (Exception e) {
            throw new Fail(4, "The provider cannot be closed: " + e.getMessage(), e);
        } finally {
            Bridge.release(handle);
        }
        return true;
    }
}
