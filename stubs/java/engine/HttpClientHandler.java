package engine;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.bouncycastle.openssl.jcajce.JceOpenSSLPKCS8DecryptorProviderBuilder;
import org.bouncycastle.pkcs.PKCS8EncryptedPrivateKeyInfo;

/**
 * Engine stand-in for com.obbetra.HttpClientHandler: the TLS settings of the engine's HTTPS
 * connections (client certificate and key, trusted certificates, server verification), read with
 * the JDK's KeyStore and BouncyCastle.
 */
public class HttpClientHandler extends Obj {
    PrivateKey clientKey;
    Certificate[] clientChain;
    final List<X509Certificate> trusted = new ArrayList<>();

    public HttpClientHandler() {
        super(0);
        set("SslVerifyServerCertificate", true);
    }

    public static long newNative() {
        return Bridge.handle(new HttpClientHandler());
    }

    public static boolean setClientCertificateNative(long handle, com.obbetra.sys.Stream archive, String password) {
        HttpClientHandler h = Bridge.object(handle, HttpClientHandler.class);
        KeyStore ks = readPkcs12(Bridge.readAll(archive), password);
        try {
            for (String alias : Collections.list(ks.aliases())) {
                if (ks.isKeyEntry(alias)) {
                    h.clientKey = (PrivateKey) ks.getKey(alias, password == null ? new char[0] : password.toCharArray());
                    h.clientChain = ks.getCertificateChain(alias);
                    return true;
                }
            }
        } catch (UnrecoverableKeyException e) {
            throw new Fail(17, "Wrong password for the private key.");
        } catch (Exception e) {
            throw new Fail(16, "The PKCS#12 archive cannot be read: " + e.getMessage());
        }
        throw new Fail(16, "The PKCS#12 archive holds no private key.");
    }

    /** Reads a PKCS#12 archive: a wrong password fails with code 17, other bytes with code 16. */
    public static KeyStore readPkcs12(byte[] data, String password) {
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(new ByteArrayInputStream(data), password == null ? new char[0] : password.toCharArray());
            return ks;
        } catch (IOException e) {
            if (e.getCause() instanceof UnrecoverableKeyException || String.valueOf(e.getMessage()).contains("password")) {
                throw new Fail(17, "Wrong password for the PKCS#12 archive.");
            }
            throw new Fail(16, "Not a PKCS#12 archive: " + e.getMessage());
        } catch (Exception e) {
            throw new Fail(16, "Not a PKCS#12 archive: " + e.getMessage());
        }
    }

    public static boolean setClientCertificateAndKeyNative(long handle, com.obbetra.sys.Stream cert, com.obbetra.sys.Stream key, String password) {
        HttpClientHandler h = Bridge.object(handle, HttpClientHandler.class);
        X509Certificate certificate = readCertificate(Bridge.readAll(cert));
        h.clientKey = readPrivateKey(Bridge.readAll(key), password);
        h.clientChain = new Certificate[] {certificate};
        return true;
    }

    public static boolean addTrustedCertificateNative(long handle, com.obbetra.sys.Stream cert) {
        Bridge.object(handle, HttpClientHandler.class).trusted.add(readCertificate(Bridge.readAll(cert)));
        return true;
    }

    /** Reads one certificate, PEM or DER; other bytes fail with code 16. */
    public static X509Certificate readCertificate(byte[] data) {
        try {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(data));
        } catch (Exception e) {
            throw new Fail(16, "Not a certificate: " + e.getMessage());
        }
    }

    /** Reads a private key, PEM or DER, plain or encrypted with the password. */
    static PrivateKey readPrivateKey(byte[] data, String password) {
        char[] pw = password == null ? new char[0] : password.toCharArray();
        JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
        try {
            Object o;
            try (PEMParser parser = new PEMParser(new InputStreamReader(new ByteArrayInputStream(data), StandardCharsets.US_ASCII))) {
                o = parser.readObject();
            }
            if (o == null) {
                try {
                    o = PrivateKeyInfo.getInstance(data);
                } catch (RuntimeException notPlain) {
                    o = new PKCS8EncryptedPrivateKeyInfo(EncryptedPrivateKeyInfo.getInstance(data));
                }
            }
            if (o instanceof PKCS8EncryptedPrivateKeyInfo) {
                try {
                    o = ((PKCS8EncryptedPrivateKeyInfo) o).decryptPrivateKeyInfo(new JceOpenSSLPKCS8DecryptorProviderBuilder().build(pw));
                } catch (Exception e) {
                    throw new Fail(17, "Wrong password for the private key.");
                }
            }
            if (o instanceof PEMEncryptedKeyPair) {
                try {
                    o = ((PEMEncryptedKeyPair) o).decryptKeyPair(new JcePEMDecryptorProviderBuilder().build(pw));
                } catch (Exception e) {
                    throw new Fail(17, "Wrong password for the private key.");
                }
            }
            if (o instanceof PEMKeyPair) return converter.getKeyPair((PEMKeyPair) o).getPrivate();
            if (o instanceof PrivateKeyInfo) return converter.getPrivateKey((PrivateKeyInfo) o);
        } catch (Fail f) {
            throw f;
        } catch (Exception e) {
            throw new Fail(16, "Not a private key: " + e.getMessage());
        }
        throw new Fail(16, "Not a private key.");
    }

    /** The TLS context of the engine's HTTPS connections with these settings. */
    public SSLContext sslContext() {
        try {
            KeyManagerFactory kmf = null;
            if (clientKey != null) {
                KeyStore ks = KeyStore.getInstance("PKCS12");
                ks.load(null, null);
                ks.setKeyEntry("client", clientKey, new char[0], clientChain);
                kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, new char[0]);
            }
            TrustManager[] tms;
            if (!Boolean.TRUE.equals(get("SslVerifyServerCertificate"))) {
                tms = new TrustManager[] {new X509TrustManager() {
                    public void checkClientTrusted(X509Certificate[] chain, String authType) {
                    }

                    public void checkServerTrusted(X509Certificate[] chain, String authType) {
                    }

                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }
                }};
            } else {
                KeyStore ts = KeyStore.getInstance("PKCS12");
                ts.load(null, null);
                int i = 0;
                for (X509Certificate c : trusted) {
                    ts.setCertificateEntry("trusted" + i++, c);
                }
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(trusted.isEmpty() ? null : ts);
                tms = tmf.getTrustManagers();
            }
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf == null ? null : kmf.getKeyManagers(), tms, new SecureRandom());
            return ctx;
        } catch (Exception e) {
            throw new Fail(10, "TLS setup failed: " + e.getMessage(), e);
        }
    }
}
