/*
 * Builds an OkHttp certificate pinner that binds one fixed pin string to the host taken from
 * RequestDefinitions.pageURL. Callers reach it only through the static getCertificatePinner, which
 * constructs a throwaway instance and returns the pinner built in that instance's field
 * initializer.
 */
package net.caldetra.mea.network;

public class CertificatePinner {

    private static final String TAG = CertificatePinner.class.getSimpleName();

    private static final String PUB_KEY = "B506F04817A68B6FA4C44C904E964CDA75B919275E63BA31667CDA4D41BB619416AB11B5FFF3D0938E192C48E9716EE7397951153286BE59A4748275FF2246BFC448F732038BE4860C1F6B2B2719E96543316EF83F3A33379C37DAF6C9581075F82F83DD8C439968EDC0D43FC2DDA8F6CBB8CFB93950900663F9A98BDAFA33173904217B071437425596F8E4BFDCF88A09380A13FDF0184AE260E427B5B092A39DCAE9490BD0541245E1AE77E5DBB716C6A03ED70A389877FAA5990CAFEF99BCBA9417716E8264006E140FB43A375A11109D4FC6FED9373649FE94C03FC6CBACFD819DF8A354B1E3F3DF224A564C2700C1A6560804BE2901EB84B48CB35E39E5";
    /**
     * Takes everything after the last slash of pageURL. A URL ending in "/name" gives "name". A
     * URL with no slash gives the whole string, because lastIndexOf returns -1 and the substring
     * starts at 0.
     */
    private static final String HOST = RequestDefinitions.pageURL.substring(RequestDefinitions.pageURL.lastIndexOf("/") + 1, RequestDefinitions.pageURL.length());
    /**
     * Static, so every new instance adds its pin to this same builder before building.
     */
    private static okhttp3.CertificatePinner.Builder builder = new okhttp3.CertificatePinner.Builder();
    private okhttp3.CertificatePinner certificatePinner = builder
            .add(HOST, PUB_KEY)
            .build();

    /**
     * @return getPinner() of new Instance
     */
    public static okhttp3.CertificatePinner getCertificatePinner() {
        // Each call runs the private constructor and the field initializer above, then hands back
        // the resulting OkHttp pinner.
        return new CertificatePinner().getPinner();
    }
    /**
     * private Constructor
     */
    private CertificatePinner() {}

    /**
     * @return CertificatePinner
     */
    private okhttp3.CertificatePinner getPinner() {
        return this.certificatePinner;
    }
}
