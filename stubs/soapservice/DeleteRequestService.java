// Stand-in for the app's delete-request SOAP service, which can't be had here: a small HTTP server
// on this machine. It answers the method named in its arguments with the JSON array of the delete
// requests (one object a line in the data file) whose db_date_time is later than the date in
// input_values, "[]" when none; a wrong SOAPAction gets a SOAP Fault.
// Start: java stubs/soapservice/DeleteRequestService.java NAMESPACE WS_NAME METHOD DATA_FILE
package soapservice;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeleteRequestService {

    private static final Pattern INPUT = Pattern.compile("<input_values>([^<]*)</input_values>");
    private static final Pattern DATE = Pattern.compile("\"db_date_time\"\\s*:\\s*\"([^\"]*)\"");

    public static HttpServer start(String namespace, String wsName, String method, Path dataFile) throws IOException {
        URI address = URI.create(namespace + wsName);
        HttpServer server = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
        server.createContext(address.getPath(), exchange -> {
            Matcher input = INPUT.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String action = String.valueOf(exchange.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
            int status = 200;
            String reply;
            if (!action.equals(namespace + method) || !input.find()) {
                status = 500;
                reply = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>Unknown SOAPAction "
                        + action + " or no input_values</faultstring></soap:Fault>";
            } else {
                // input_values is "<date>|1": requests later than that date are answered.
                String since = input.group(1).split("\\|")[0];
                StringJoiner found = new StringJoiner(",", "[", "]");
                for (String line : Files.readAllLines(dataFile)) {
                    Matcher date = DATE.matcher(line);
                    if (date.find() && date.group(1).compareTo(since) > 0) {
                        found.add(line.trim().replaceAll(",$", ""));
                    }
                }
                reply = "<" + method + "Response xmlns=\"" + namespace + "\"><" + method + "Result>"
                        + found.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                        + "</" + method + "Result></" + method + "Response>";
            }
            byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap="
                    + "\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + reply + "</soap:Body></soap:Envelope>")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(args[0], args[1], args[2], Paths.get(args[3]));
    }
}
