package engine.crypto.providers.builtin;

import engine.Bridge;
import engine.Fail;
import engine.HttpClientHandler;
import engine.Obj;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Engine stand-in for com.obbetra.crypto.providers.builtin.Provider (type 4): signature
 * configurations from a PKCS#12 archive (read with the JDK's KeyStore), timestamp configurations,
 * prepared signatures and external (caller-made) CMS signatures. TimestampUrl is a stored property,
 * read when an operation runs.
 */
public class Provider extends Obj {
    public Provider() {
        super(4);
    }

    public static long newNative() {
        return Bridge.handle(new Provider());
    }

    public static long createSignatureFromCertificateNative(long handle, com.obbetra.sys.Stream stream, String password) {
        Provider provider = Bridge.object(handle, Provider.class);
        KeyStore ks = HttpClientHandler.readPkcs12(Bridge.readAll(stream), password);
        try {
            for (String alias : Collections.list(ks.aliases())) {
                if (!ks.isKeyEntry(alias)) continue;
                PrivateKey key = (PrivateKey) ks.getKey(alias, password == null ? new char[0] : password.toCharArray());
                List<X509Certificate> chain = new ArrayList<>();
                for (Certificate c : ks.getCertificateChain(alias)) {
                    chain.add((X509Certificate) c);
                }
                return Bridge.handle(new SignatureConfiguration(provider, key, chain));
            }
        } catch (UnrecoverableKeyException e) {
            throw new Fail(17, "Wrong password for the private key.");
        } catch (Exception e) {
            throw new Fail(16, "The PKCS#12 archive cannot be read: " + e.getMessage());
        }
        throw new Fail(16, "The PKCS#12 archive holds no private key.");
    }

    public static long createTimestampNative(long handle) {
        return Bridge.handle(new TimestampConfiguration(Bridge.object(handle, Provider.class)));
    }

    public static long createPreparedSignatureNative(long handle, int size, String format, String name) {
        Bridge.object(handle, Provider.class);
        if (size <= 0) throw new Fail(3, "The size must be positive.");
        return Bridge.handle(new PreparedSignature(size, format, name));
    }

    public static long readExternalSignatureNative(long handle, byte[] signature) {
        Bridge.object(handle, Provider.class);
        return Bridge.handle(new ExternalSignature(signature));
    }
}
