package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.auth0Services;

/**
 * The authenticator the sign-in service associated: its type, the shared secret and the
 * otpauth:// enrolment URI.
 */
public class MfaAssociationInfo {

    private String authenticatorType;
    private String secret;
    private String barcodeUri;

    /**
     * Holds the values as given. None of them are checked or parsed here.
     */
    public MfaAssociationInfo(String authenticatorType, String secret, String barcodeUri) {
        this.authenticatorType = authenticatorType;
        this.secret = secret;
        this.barcodeUri = barcodeUri;
    }
}
