package engine.sign;

import engine.Obj;

import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.IssuerSerial;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

/**
 * Engine stand-in for every com.obbetra.sign.SignatureConfiguration (type codes 1 globalsigndss,
 * 2 swisscomsigsrv, 3 pkcs11, 4 builtin). Stored properties (FieldName, Appearance, ...) as the
 * wrappers' natives name them; each provider makes the CMS signature its own way.
 */
public abstract class SignatureConfiguration extends Obj {
    protected SignatureConfiguration(int type) {
        super(type);
    }

    /** A detached CMS SignedData over content (the signed byte range). */
    public abstract byte[] sign(byte[] content) throws Exception;

    /** The bytes to reserve for the signature's contents. */
    public int estimatedSize() {
        return 32768;
    }

    /** The signature dictionary's SubFilter. */
    public String subFilter() {
        return "ETSI.CAdES.detached";
    }

    /** The signature dictionary's Name (the signer), or null. */
    public String signerName() {
        return null;
    }

    /**
     * A detached CAdES signature (CMS SignedData with the signing-certificate-v2 attribute) over
     * content, signed by signer (its algorithm names the digest) for cert; chain is embedded.
     */
    public static byte[] cms(byte[] content, ContentSigner signer, X509Certificate cert, List<X509Certificate> chain) throws Exception {
        ESSCertIDv2 id = new ESSCertIDv2(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256),
                MessageDigest.getInstance("SHA-256").digest(cert.getEncoded()),
                new IssuerSerial(new GeneralNames(new GeneralName(X500Name.getInstance(cert.getIssuerX500Principal().getEncoded()))),
                        cert.getSerialNumber()));
        AttributeTable signed = new AttributeTable(new Attribute(PKCSObjectIdentifiers.id_aa_signingCertificateV2,
                new DERSet(new SigningCertificateV2(id))));
        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
        gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                .setSignedAttributeGenerator(new DefaultSignedAttributeTableGenerator(signed)).build(signer, cert));
        gen.addCertificates(new JcaCertStore(chain));
        return gen.generate(new CMSProcessableByteArray(content), false).getEncoded(ASN1Encoding.DER);
    }

    /** cms with a signature timestamp (RFC 3161 token over each signer's signature value from tsa) added. */
    public static byte[] timestamped(byte[] cms, TimestampConfiguration tsa) throws Exception {
        CMSSignedData signed = new CMSSignedData(cms);
        List<SignerInformation> signers = new ArrayList<>();
        for (SignerInformation si : signed.getSignerInfos().getSigners()) {
            AttributeTable unsigned = si.getUnsignedAttributes() != null ? si.getUnsignedAttributes() : new AttributeTable(new ASN1EncodableVector());
            unsigned = unsigned.add(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken, ASN1Primitive.fromByteArray(tsa.timestamp(si.getSignature())));
            signers.add(SignerInformation.replaceUnsignedAttributes(si, unsigned));
        }
        return CMSSignedData.replaceSigners(signed, new SignerInformationStore(signers)).getEncoded(ASN1Encoding.DER);
    }
}
