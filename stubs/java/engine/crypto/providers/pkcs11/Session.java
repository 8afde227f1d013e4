package engine.crypto.providers.pkcs11;

import engine.Bridge;
import engine.Fail;
import engine.HttpClientHandler;
import engine.Obj;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

/**
 * Engine stand-in for com.obbetra.crypto.providers.pkcs11.Session: a PKCS#11 session on a device's
 * token. Certificates are the token's certificate objects; a signature configuration refers to a
 * private key object of the token, which signs in the token (the key never leaves it).
 */
public class Session extends Obj implements AutoCloseable {
    final P11 p11;
    private long session;

    Session(P11 p11, long session) {
        super(3);
        this.p11 = p11;
        this.session = session;
    }

    /** A certificate on the token (name: its label) and the CKA_ID its private key would share. */
    public static class Certificate extends Obj {
        final X509Certificate x509;
        final byte[] id;

        Certificate(X509Certificate x509, String label, byte[] id, boolean hasKey) throws Exception {
            super(0);
            this.x509 = x509;
            this.id = id;
            set("Name", label);
            set("Subject", x509.getSubjectX500Principal().getName());
            set("Issuer", x509.getIssuerX500Principal().getName());
            set("Fingerprint", HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(x509.getEncoded())));
            set("HasPrivateKey", hasKey);
        }
    }

    /** The open PKCS#11 session; a closed one fails with code 2. */
    synchronized long handle() {
        if (session == 0) throw new Fail(2, "The session has been closed.");
        return session;
    }

    void login(String password) {
        try {
            p11.call("C_Login", handle(), P11.CKU_USER, password.toCharArray());
        } catch (P11.Error e) {
            if (e.ckr == P11.CKR_PIN_INCORRECT) throw new Fail(17, "The PIN is wrong.");
            if (e.ckr == P11.CKR_PIN_LOCKED) throw new Fail(23, "The PIN is locked.");
            if (e.ckr != P11.CKR_USER_ALREADY_LOGGED_IN) throw e;
        }
    }

    public static boolean loginNative(long handle, String password) {
        if (password == null) throw new IllegalArgumentException("The password must not be null.");
        Bridge.object(handle, Session.class).login(password);
        return true;
    }

    synchronized List<Certificate> certificates() {
        List<Certificate> list = new ArrayList<>();
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            for (long object : p11.find(handle(), P11.CKA_CLASS, P11.CKO_CERTIFICATE)) {
                Object[] a = p11.attributes(session, object, P11.CKA_VALUE, P11.CKA_LABEL, P11.CKA_ID);
                byte[] id = a[2] == null ? new byte[0] : (byte[]) a[2];
                X509Certificate x509 = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream((byte[]) a[0]));
                list.add(new Certificate(x509, a[1] == null ? null : new String((char[]) a[1]), id, key(P11.CKA_ID, id) != 0));
            }
        } catch (Fail f) {
            throw f;
        } catch (Exception e) {
            throw new Fail(16, "A certificate on the token cannot be read: " + e.getMessage(), e);
        }
        return list;
    }

    /** The private key with that attribute value (CKA_ID or CKA_LABEL), or 0. */
    synchronized long key(long attribute, Object value) {
        long[] keys = p11.find(handle(), P11.CKA_CLASS, P11.CKO_PRIVATE_KEY, attribute, value);
        return keys.length == 0 ? 0 : keys[0];
    }

    public static Object getCertificatesNative(long handle) {
        return Bridge.object(handle, Session.class).certificates();
    }

    public static Object createSignatureNative(long handle, long certificateHandle, com.obbetra.crypto.providers.Certificate certificate) {
        Session s = Bridge.object(handle, Session.class);
        Certificate c = Bridge.object(certificateHandle, Certificate.class);
        long key = s.key(P11.CKA_ID, c.id);
        if (key == 0) throw new Fail(3, "The token holds no private key for the certificate " + c.get("Subject") + ".");
        return new SignatureConfiguration(s, key, c.x509);
    }

    public static Object createSignatureFromNameNative(long handle, String name) {
        Session s = Bridge.object(handle, Session.class);
        for (Certificate c : s.certificates()) {
            if (name.equals(c.get("Name")) && Boolean.TRUE.equals(c.get("HasPrivateKey"))) {
                return new SignatureConfiguration(s, s.key(P11.CKA_ID, c.id), c.x509);
            }
        }
        throw new Fail(5, "The token holds no certificate and key named " + name + ".");
    }

    public static Object createSignatureFromKeyIdNative(long handle, byte[] id, com.obbetra.sys.Stream certificate) {
        Session s = Bridge.object(handle, Session.class);
        X509Certificate x509 = HttpClientHandler.readCertificate(Bridge.readAll(certificate));
        long key = s.key(P11.CKA_ID, id);
        if (key == 0) throw new Fail(5, "The token holds no private key with the ID " + HexFormat.of().formatHex(id) + ".");
        return new SignatureConfiguration(s, key, x509);
    }

    public static Object createSignatureFromKeyLabelNative(long handle, String label, com.obbetra.sys.Stream certificate) {
        Session s = Bridge.object(handle, Session.class);
        X509Certificate x509 = HttpClientHandler.readCertificate(Bridge.readAll(certificate));
        long key = s.key(P11.CKA_LABEL, label.toCharArray());
        if (key == 0) throw new Fail(5, "The token holds no private key labelled " + label + ".");
        return new SignatureConfiguration(s, key, x509);
    }

    public static Object createTimestampNative(long handle) {
        return new TimestampConfiguration(Bridge.object(handle, Session.class));
    }

    /** Signs data with the RSA key in the token (SHA-256, PKCS#1 v1.5). */
    synchronized byte[] sign(long key, byte[] data) {
        Object[] type = p11.attributes(handle(), key, P11.CKA_KEY_TYPE);
        if (!Long.valueOf(P11.CKK_RSA).equals(type[0])) throw new Fail(19, "Only RSA keys are supported by the engine stand-in.");
        return p11.sign(session, key, P11.CKM_SHA256_RSA_PKCS, data);
    }

    @Override
    public synchronized void close() {
        if (session == 0) return;
        try {
            p11.call("C_CloseSession", session);
        } finally {
            session = 0;
        }
    }
}
