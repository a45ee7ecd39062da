// Stand-in for kSOAP2, which is not served here: one named parameter of a request.
package org.ksoap2.serialization;

public class PropertyInfo {

    String name;
    Object value;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /** Every value is written as its text, so the type changes nothing. */
    public void setType(Object type) {
    }
}
