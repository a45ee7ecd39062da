// Stand-in for kSOAP2, which is not served here: writes the request as a SOAP 1.1 envelope and
// reads the first result of the reply.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** .NET services read the parameters in the method's namespace; others read them unqualified. */
    public boolean dotNet;
    private SoapObject request;
    private SoapPrimitive response;

    /**
     * The version is ignored in this stub, which always writes SOAP 1.1; kSOAP2 keeps the version
     * and chooses the envelope and encoding namespaces from it.
     */
    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(SoapObject request) {
        this.request = request;
    }

    public String write() {
        String tag = dotNet ? request.name : "n0:" + request.name;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"")
                .append(ENV).append("\"><soap:Body><").append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
                .append(escape(request.namespace)).append("\">");
        for (PropertyInfo property : request.properties) {
            xml.append('<').append(property.name).append('>').append(escape(String.valueOf(property.value)))
                    .append("</").append(property.name).append('>');
        }
        return xml.append("</").append(tag).append("></soap:Body></soap:Envelope>").toString();
    }

    /** Reads a reply; a SOAP Fault throws with its faultstring. */
    public void parse(InputStream in) throws IOException {
        Element body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            body = (Element) factory.newDocumentBuilder().parse(in).getElementsByTagNameNS(ENV, "Body").item(0);
        } catch (Exception e) {
            throw new IOException("Not a SOAP reply", e);
        }
        Element reply = firstElement(body);
        if ("Fault".equals(reply.getLocalName())) {
            throw new IOException("SOAP Fault: " + reply.getTextContent());
        }
        response = new SoapPrimitive(firstElement(reply).getTextContent());
    }

    public Object getResponse() {
        return response;
    }

    private static Element firstElement(Element parent) throws IOException {
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                return (Element) child;
            }
        }
        throw new IOException("Empty " + parent.getLocalName());
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
