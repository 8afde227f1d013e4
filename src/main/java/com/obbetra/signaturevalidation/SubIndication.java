package com.obbetra.signaturevalidation;

/** SubIndication gives the reason for an {@link Indication} of INVALID or INDETERMINATE, as the
 * standard for signature validation (ETSI EN 319 102-1) defines it */
public enum SubIndication
{
	/** The signing certificate has been revoked. */
	REVOKED(1),
	/** The hash of the signed data does not match the hash in the signature. */
	HASH_FAILURE(2),
	/** The signature value could not be verified with the signer's public key. */
	SIG_CRYPTO_FAILURE(3),
	/** One or more signature attributes do not match the validation constraints. */
	SIG_CONSTRAINTS_FAILURE(4),
	/** The certificate chain does not match the validation constraints. */
	CHAIN_CONSTRAINTS_FAILURE(5),
	/** An algorithm or key size is below the required security level. */
	CRYPTO_CONSTRAINTS_FAILURE(6),
	/** The signature was made after the signing certificate expired. */
	EXPIRED(7),
	/** The signature was made before the signing certificate became valid. */
	NOT_YET_VALID(8),
	/** The signature is not in a format the validation supports. */
	FORMAT_FAILURE(9),
	/** The validation policy could not be processed. */
	POLICY_PROCESSING_ERROR(10),
	/** The signature has a commitment type the validation does not know. */
	UNKNOWN_COMMITMENT_TYPE(11),
	/** The time-stamps of the signature are not in the required order. */
	TIMESTAMP_ORDER_FAILURE(12),
	/** The signing certificate could not be found. */
	NO_SIGNING_CERTIFICATE_FOUND(13),
	/** No certificate chain to a trusted certificate could be found. */
	NO_CERTIFICATE_CHAIN_FOUND(14),
	/** The signing certificate was revoked and there is no proof that the signature existed before. */
	REVOKED_NO_POE(15),
	/** A certificate of the chain was revoked and there is no proof that the signature existed
	 * before. */
	REVOKED_CA_NO_POE(16),
	/** The signing certificate is expired or not yet valid and there is no proof of existence within
	 * its validity. */
	OUT_OF_BOUNDS_NO_POE(17),
	/** An algorithm is no longer secure and there is no proof that the signature existed before. */
	CRYPTO_CONSTRAINTS_FAILURE_NO_POE(18),
	/** There is no proof that the signed data existed before a critical time. */
	NO_POE(19),
	/** Not all validation information is available yet; validating later may succeed. */
	TRY_LATER(20),
	/** The validation policy is not available. */
	NO_POLICY(21),
	/** The signed data could not be found. */
	SIGNED_DATA_NOT_FOUND(22);

	/**
	 * Native code that fromValue maps back to this constant.
	 */
	private int value;

	/**
	 * Values run from 1 to 22 in declaration order, so each one equals ordinal() + 1. fromValue
	 * still maps them case by case, so reordering the constants does not change the native codes.
	 */
	SubIndication(int value)
	{
		this.value = value;
	}

	/** Creates an enum value from a given int value.
	* @param value Native value to be converted
	* @throws IllegalArgumentException Enum value of native value is invalid
	*/
	public static SubIndication fromValue(int value)
	{
		// Zero, negative values and values above 22 fall through to the exception. There is no
		// constant for 0, so a missing sub indication has to be expressed as null, as
		// ConstraintResult.getSubIndication does.
		switch (value)
		{
			case 1: return REVOKED;
			case 2: return HASH_FAILURE;
			case 3: return SIG_CRYPTO_FAILURE;
			case 4: return SIG_CONSTRAINTS_FAILURE;
			case 5: return CHAIN_CONSTRAINTS_FAILURE;
			case 6: return CRYPTO_CONSTRAINTS_FAILURE;
			case 7: return EXPIRED;
			case 8: return NOT_YET_VALID;
			case 9: return FORMAT_FAILURE;
			case 10: return POLICY_PROCESSING_ERROR;
			case 11: return UNKNOWN_COMMITMENT_TYPE;
			case 12: return TIMESTAMP_ORDER_FAILURE;
			case 13: return NO_SIGNING_CERTIFICATE_FOUND;
			case 14: return NO_CERTIFICATE_CHAIN_FOUND;
			case 15: return REVOKED_NO_POE;
			case 16: return REVOKED_CA_NO_POE;
			case 17: return OUT_OF_BOUNDS_NO_POE;
			case 18: return CRYPTO_CONSTRAINTS_FAILURE_NO_POE;
			case 19: return NO_POE;
			case 20: return TRY_LATER;
			case 21: return NO_POLICY;
			case 22: return SIGNED_DATA_NOT_FOUND;
		}
		throw new IllegalArgumentException("Unknown value for SubIndication: " + value);
	}
	/** Returns the native value
	*/
	public int getValue()
	{
		// Returns the same code that fromValue accepts, so fromValue(x.getValue()) == x holds for
		// every constant.
		return value;
	}
}
