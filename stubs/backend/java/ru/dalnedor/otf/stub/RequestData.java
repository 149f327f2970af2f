/*
 * Stand-in for the app's backend service, for local runs and tests: reads the "data" field (JSON
 * text, UTF-8) of an API call, sent by the app either as multipart/form-data (its KKTask calls) or
 * as application/x-www-form-urlencoded (its Retrofit calls). The "secretkey" field is ignored.
 */
package ru.dalnedor.otf.stub;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/** Decodes the request body of an API call into the JSON object of its "data" field. */
final class RequestData {

    private RequestData() {
    }

    /**
     * The "data" object of a body; {} when the body has no data field.
     *
     * @throws ParseException when the data field is not a JSON object
     */
    static JSONObject parse(String contentType, byte[] body) throws ParseException {
        String type = contentType == null ? "" : contentType.toLowerCase();
        String text;
        if (type.startsWith("multipart/form-data")) {
            text = multipartField(body, boundary(contentType), "data");
        } else { // application/x-www-form-urlencoded, also when no type is given
            text = formField(new String(body, StandardCharsets.ISO_8859_1), "data");
        }
        if (text == null || text.trim().isEmpty()) return new JSONObject();
        Object parsed = new JSONParser().parse(text);
        if (!(parsed instanceof JSONObject)) throw new ParseException(ParseException.ERROR_UNEXPECTED_TOKEN);
        return (JSONObject) parsed;
    }

    private static String boundary(String contentType) {
        for (String param : contentType.split(";")) {
            String p = param.trim();
            if (p.toLowerCase().startsWith("boundary=")) {
                String b = p.substring("boundary=".length());
                return b.startsWith("\"") && b.endsWith("\"") && b.length() > 1 ? b.substring(1, b.length() - 1) : b;
            }
        }
        return null;
    }

    /** The text of the multipart part with this name, or null. */
    private static String multipartField(byte[] body, String boundary, String name) {
        if (boundary == null) return null;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int partStart = pos + delimiter.length;
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-') return null; // closing
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), partStart);
            if (headersEnd < 0 || next < 0) return null;
            String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.UTF_8);
            if (partName(headers).equals(name)) {
                int contentStart = headersEnd + 4;
                return new String(body, contentStart, Math.max(0, next - contentStart), StandardCharsets.UTF_8);
            }
            pos = next + 2; // at the next "--boundary"
        }
        return null;
    }

    private static String partName(String headers) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) continue;
            for (String param : line.split(";")) {
                String p = param.trim();
                if (p.startsWith("name=")) {
                    String v = p.substring(5);
                    return v.startsWith("\"") && v.endsWith("\"") && v.length() > 1 ? v.substring(1, v.length() - 1) : v;
                }
            }
        }
        return "";
    }

    /** The decoded value of a form field, or null. */
    private static String formField(String body, String name) {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (!decode(key).equals(name)) continue;
            return eq < 0 ? "" : decode(pair.substring(eq + 1));
        }
        return null;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
