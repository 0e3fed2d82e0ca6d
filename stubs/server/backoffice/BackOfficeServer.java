// Stand-in for the store's back-office SOAP server, which can't be had here: it answers the
// app's SOAP 1.1 calls from the data file beside it (backoffice.data), with the JDK only.
// Start it with: java stubs/server/backoffice/BackOfficeServer.java <port> [data file]
package backoffice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Serves /services-1.0/&lt;Service&gt;. A record of a method matches a request when every
 * request parameter that names one of its fields has the same value, and every
 * &lt;Field&gt;Match parameter is contained in that field (case-insensitive; "" matches all).
 * A list method answers all matching records under Data; any other answers the first match's
 * fields, or InternalError when none matches. Authenticate always answers DeviceUnknown: this
 * device is never licensed here.
 */
public class BackOfficeServer {
    static final String NAMESPACE = "http://zalrador.com/Services";
    static final String ENVELOPE = "http://schemas.xmlsoap.org/soap/envelope/";

    /** One method's records, and whether it answers them all as a list. */
    static class Method {
        boolean list;
        List<Map<String, String>> records = new ArrayList<>();
    }

    private final Map<String, Method> methods;

    BackOfficeServer(Map<String, Method> methods) {
        this.methods = methods;
    }

    public static void main(String[] args) throws IOException {
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/backoffice/backoffice.data");
        HttpServer server = start(Integer.parseInt(args[0]), data);
        System.out.println("Back-office stand-in at http://127.0.0.1:" + server.getAddress().getPort());
    }

    /**
     * Serves the data file on the loopback port given; 0 takes a free one.
     */
    public static HttpServer start(int port, Path data) throws IOException {
        BackOfficeServer backOffice = new BackOfficeServer(read(data));
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/services-1.0/", backOffice::handle);
        server.start();
        return server;
    }

    /**
     * Reads the data file: "== Service.Method [list] [= Service.Other]" starts a method (after
     * "=" it answers from the other method's records); each other line is a record of
     * "Field=Value" pairs separated by "|". Lines starting with "#" are comments.
     */
    static Map<String, Method> read(Path file) throws IOException {
        Map<String, Method> methods = new LinkedHashMap<>();
        Method method = null;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("==")) {
                String[] parts = line.substring(2).split("=", 2);
                String[] head = parts[0].trim().split("\\s+");
                method = new Method();
                method.list = head.length > 1 && head[1].equals("list");
                if (parts.length > 1) {
                    method.records = methods.get(parts[1].trim()).records;
                }
                methods.put(head[0], method);
            } else {
                Map<String, String> record = new LinkedHashMap<>();
                for (String field : line.split("\\|")) {
                    int equals = field.indexOf('=');
                    record.put(field.substring(0, equals).trim(), field.substring(equals + 1).trim());
                }
                method.records.add(record);
            }
        }
        return methods;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String service = exchange.getRequestURI().getPath().substring("/services-1.0/".length());
        String reply;
        int status = 200;
        try (InputStream in = exchange.getRequestBody()) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element body = (Element) factory.newDocumentBuilder().parse(in)
                    .getElementsByTagNameNS(ENVELOPE, "Body").item(0);
            Element call = elements(body).get(0);
            Map<String, Object> params = new LinkedHashMap<>();
            for (Element param : elements(call)) {
                List<Element> items = elements(param);
                if (items.isEmpty()) {
                    params.put(param.getLocalName(), param.getTextContent());
                } else {
                    List<String> values = new ArrayList<>();
                    items.forEach(item -> values.add(item.getTextContent()));
                    params.put(param.getLocalName(), values);
                }
            }
            reply = answer(service, call.getLocalName(), params);
        } catch (Exception e) {
            status = 500;
            reply = envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
                    + "</faultstring></soap:Fault>");
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    String answer(String service, String name, Map<String, Object> params) {
        String key = service + "." + name;
        if (key.equals("Security.Authenticate")) {
            return result(name, "DeviceUnknown", "This device is not licensed.", Map.of(), List.of());
        }
        if (key.equals("Security.RequestAuthentication")) {
            System.out.println("Licence requested for device " + params.get("DeviceID") + " of customer "
                    + params.get("CustomerNumber") + " by " + params.get("FirstName") + " " + params.get("LastName"));
            return result(name, "Success", "", Map.of(), List.of());
        }
        Method method = methods.get(key);
        if (method == null) {
            throw new IllegalArgumentException("Unknown method " + key);
        }
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> record : method.records) {
            if (matches(record, params)) {
                found.add(record);
            }
        }
        if (key.equals("Inventory.Top100ItemsSoldQuery")) {
            found = top100(found, params);
        }
        if (method.list) {
            return result(name, "Success", "", Map.of(), found);
        }
        if (found.isEmpty()) {
            params.remove("AuthenticationID");
            return result(name, "InternalError", "Not found: " + params, Map.of(), List.of());
        }
        return result(name, "Success", "", found.get(0), List.of());
    }

    static boolean matches(Map<String, String> record, Map<String, Object> params) {
        for (Map.Entry<String, Object> param : params.entrySet()) {
            if (!(param.getValue() instanceof String)) {
                continue;
            }
            String value = (String) param.getValue();
            String name = param.getKey();
            if (name.endsWith("Match")) {
                String field = record.get(name.substring(0, name.length() - "Match".length()));
                if (value.startsWith("?")) { // the app's wildcard mark
                    value = value.substring(1);
                }
                if (field != null && !field.toLowerCase().contains(value.toLowerCase())) {
                    return false;
                }
            } else if (record.containsKey(name) && !record.get(name).equals(value)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps or drops each sale by its store, department and class as the filter lists and their
     * include flags say, adds up each item's units and sales, and ranks the items by sales, or by
     * units when BySales is not "true".
     */
    static List<Map<String, String>> top100(List<Map<String, String>> sales, Map<String, Object> params) {
        Map<String, Map<String, String>> items = new LinkedHashMap<>();
        for (Map<String, String> sale : sales) {
            if (kept(sale.get("Store"), params.get("Stores"), params.get("StoreIncludeOrExclude"))
                    && kept(sale.get("Department"), params.get("Departments"), params.get("DepartmentIncludeOrExclude"))
                    && kept(sale.get("Class"), params.get("Classes"), params.get("ClassIncludeOrExclude"))) {
                Map<String, String> item = items.get(sale.get("ItemNumber"));
                if (item == null) {
                    items.put(sale.get("ItemNumber"), new LinkedHashMap<>(sale));
                } else {
                    item.put("Units", new BigDecimal(item.get("Units")).add(new BigDecimal(sale.get("Units"))).toPlainString());
                    item.put("Sales", new BigDecimal(item.get("Sales")).add(new BigDecimal(sale.get("Sales"))).toPlainString());
                }
            }
        }
        String measure = "true".equals(params.get("BySales")) ? "Sales" : "Units";
        List<Map<String, String>> ranked = new ArrayList<>(items.values());
        ranked.sort(Comparator.comparing((Map<String, String> item) -> new BigDecimal(item.get(measure))).reversed());
        return ranked.subList(0, Math.min(100, ranked.size()));
    }

    /** An empty or missing list keeps everything. */
    static boolean kept(String value, Object list, Object include) {
        if (!(list instanceof List) || ((List<?>) list).isEmpty()) {
            return true;
        }
        return ((List<?>) list).contains(value) == "true".equals(include);
    }

    static String result(String name, String type, String message, Map<String, String> fields,
            List<Map<String, String>> records) {
        StringBuilder xml = new StringBuilder();
        xml.append('<').append(name).append("Response xmlns=\"").append(NAMESPACE).append("\"><").append(name).append("Result>");
        element(xml, "ResponseType", type);
        element(xml, "ResponseMessage", message);
        fields.forEach((field, value) -> element(xml, field, value));
        xml.append("<Data>");
        for (Map<String, String> record : records) {
            xml.append("<Record>");
            record.forEach((field, value) -> element(xml, field, value));
            xml.append("</Record>");
        }
        xml.append("</Data></").append(name).append("Result></").append(name).append("Response>");
        return envelope(xml.toString());
    }

    static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENVELOPE + "\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>";
    }

    static void element(StringBuilder xml, String name, String value) {
        xml.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static List<Element> elements(Node parent) {
        List<Element> elements = new ArrayList<>();
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                elements.add((Element) child);
            }
        }
        return elements;
    }
}
