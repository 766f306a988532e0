/*
 * Holds the host name and two service URL prefixes that end in "?", so callers append query
 * parameters.
 */
package v3.h2g;

public class URL {

    // Web service endpoints
    public static final String ip = "transit.example";
    public static final String routing_url = "https://" + ip + "/v3webservice/v3.webservice.client.php?";
    public static final String address_url = "https://" + ip + "/v3webservice/v3.webservice.client.php?";
    
}
