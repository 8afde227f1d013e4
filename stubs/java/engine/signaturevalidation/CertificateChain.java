package engine.signaturevalidation;

import engine.Bridge;

import java.util.ArrayList;

/**
 * Engine stand-in for com.obbetra.signaturevalidation.CertificateChain: the certificates from the
 * signer up the chain (engine.Obj certificates; the list natives are the generic fallback's), and
 * whether the chain reaches a trust anchor or a root.
 */
public class CertificateChain extends ArrayList<Object> {
    boolean complete;

    public static boolean getIsCompleteNative(long handle) {
        return Bridge.object(handle, CertificateChain.class).complete;
    }
}
