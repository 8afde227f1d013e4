package engine.signaturevalidation;

import engine.Bridge;
import engine.Fail;
import engine.HttpClientHandler;
import engine.Obj;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Engine stand-in for com.obbetra.signaturevalidation.CustomTrustList: trusted certificates read
 * with the JDK's CertificateFactory (DER or PEM) and KeyStore (PKCS#12), or from a ZIP of them.
 */
public class CustomTrustList extends Obj {
    final List<X509Certificate> certificates = new ArrayList<>();

    public CustomTrustList() {
        super(0);
    }

    public static long newNative() {
        return Bridge.handle(new CustomTrustList());
    }

    public static boolean addCertificatesNative(long handle, com.obbetra.sys.Stream stream) {
        Bridge.object(handle, CustomTrustList.class).certificates.addAll(read(Bridge.readAll(stream)));
        return true;
    }

    public static boolean addArchiveNative(long handle, com.obbetra.sys.Stream stream, String password) {
        CustomTrustList list = Bridge.object(handle, CustomTrustList.class);
        byte[] data = Bridge.readAll(stream);
        List<X509Certificate> found = new ArrayList<>();
        if (data.length > 3 && data[0] == 'P' && data[1] == 'K' && data[2] == 3 && data[3] == 4) {
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data))) {
                for (ZipEntry e; (e = zip.getNextEntry()) != null;) {
                    if (!e.isDirectory()) found.addAll(read(zip.readAllBytes()));
                }
            } catch (IOException e) {
                throw new Fail(16, "The ZIP archive cannot be read: " + e.getMessage());
            }
        } else {
            KeyStore ks = HttpClientHandler.readPkcs12(data, password);
            try {
                for (String alias : Collections.list(ks.aliases())) {
                    Certificate[] chain = ks.isKeyEntry(alias) ? ks.getCertificateChain(alias) : new Certificate[] {ks.getCertificate(alias)};
                    for (Certificate c : chain == null ? new Certificate[0] : chain) {
                        if (c instanceof X509Certificate) found.add((X509Certificate) c);
                    }
                }
            } catch (Exception e) {
                throw new Fail(16, "The PKCS#12 archive cannot be read: " + e.getMessage());
            }
        }
        if (found.isEmpty()) throw new Fail(16, "The archive holds no certificate.");
        list.certificates.addAll(found);
        return true;
    }

    /** The certificates of DER or PEM bytes; bytes that hold none fail with code 16. */
    static List<X509Certificate> read(byte[] data) {
        List<X509Certificate> certs = new ArrayList<>();
        try {
            for (Certificate c : CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(data))) {
                certs.add((X509Certificate) c);
            }
        } catch (Exception e) {
            throw new Fail(16, "Not a certificate: " + e.getMessage());
        }
        if (certs.isEmpty()) throw new Fail(16, "No certificate found.");
        return certs;
    }
}
