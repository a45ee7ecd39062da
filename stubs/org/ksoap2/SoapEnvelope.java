// Stand-in for kSOAP2, which is not served here: a small SOAP 1.1 client with only the members
// that the app calls.
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
}
