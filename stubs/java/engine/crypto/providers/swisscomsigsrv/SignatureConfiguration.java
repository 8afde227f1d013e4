package engine.crypto.providers.swisscomsigsrv;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import engine.Fail;

import java.util.Base64;

import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;

/**
 * Engine stand-in for com.obbetra.crypto.providers.swisscomsigsrv.SignatureConfiguration (type 2):
 * the Swisscom Signing Service signs the document hash for a static identity, or for an on-demand
 * identity with a certificate it issues for the distinguished name (after the user's consent when
 * a step-up is given), and answers the CMS signature.
 */
public class SignatureConfiguration extends engine.sign.SignatureConfiguration {
    static final int POLLS = 300;
    final Session session;
    final String identity;
    final String name;
    final String distinguishedName;
    final StepUp stepUp;

    SignatureConfiguration(Session session, String identity, String name, String distinguishedName, StepUp stepUp) {
        super(2);
        this.session = session;
        this.identity = identity;
        this.name = name;
        this.distinguishedName = distinguishedName;
        this.stepUp = stepUp;
    }

    @Override
    public byte[] sign(byte[] content) throws Exception {
        ObjectNode request = session.request(identity, "urn:ietf:rfc:3369", content);
        if (distinguishedName != null) {
            ObjectNode inputs = (ObjectNode) request.path("SignRequest").path("OptionalInputs");
            inputs.putArray("AdditionalProfile").add("http://ais.swisscom.ch/1.0/profiles/ondemandcertificate");
            ObjectNode certificate = inputs.putObject("sc.CertificateRequest").put("sc.DistinguishedName", distinguishedName);
            if (stepUp != null) {
                ((ArrayNode) inputs.path("AdditionalProfile")).add("http://ais.swisscom.ch/1.1/profiles/redirect");
                certificate.putObject("sc.StepUpAuthorisation").putObject("sc.Phone").put("sc.MSISDN", (String) stepUp.get("MSISDN"))
                        .put("sc.Message", (String) stepUp.get("Message")).put("sc.Language", (String) stepUp.get("Language"));
            }
        }
        JsonNode response = session.send("sign", request);
        String consentUrl = response.path("OptionalOutputs").path("sc.StepUpAuthorisationInfo").path("sc.Result").path("sc.ConsentURL").asText(null);
        if (consentUrl != null && stepUp != null) stepUp.consentRequired(consentUrl);
        String responseId = response.path("OptionalOutputs").path("async.ResponseID").asText();
        for (int i = 0; response.path("Result").path("ResultMajor").asText().equals(Session.PENDING); i++) {
            if (i == POLLS) throw new Fail(21, "The signing service's request waited too long for the user's consent.");
            Thread.sleep(i == 0 ? 100 : 1000);
            response = session.send("pending", session.pending(identity, responseId));
        }
        return Base64.getDecoder().decode(response.path("SignatureObject").path("Base64Signature").path("$").asText());
    }

    @Override
    public String signerName() {
        if (name != null) return name;
        RDN[] cn = new X500Name(distinguishedName).getRDNs(BCStyle.CN);
        return cn.length == 0 ? distinguishedName : IETFUtils.valueToString(cn[0].getFirst().getValue());
    }
}
