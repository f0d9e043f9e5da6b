// Stand-in for the app's backend server: the small multipart/form-data reader its uploads need.
package backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Multipart {

    /** One part of the body: its form field name, the file name (base name only) and the bytes. */
    static final class Part {
        String name = "";
        String filename = "";
        byte[] data;
    }

    private Multipart() {
    }

    /** Splits a multipart/form-data body; contentType is the request's Content-Type header. */
    static List<Part> parse(byte[] body, String contentType) {
        List<Part> parts = new ArrayList<Part>();
        String boundary = headerParam(contentType, "boundary");
        if (boundary == null || boundary.isEmpty())
            return parts;

        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);

        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            // "--" right after the boundary closes the body
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
                break;
            start += 2; // CRLF after the boundary line
            int headersEnd = indexOf(body, headerEnd, start);
            if (headersEnd < 0)
                break;
            int dataStart = headersEnd + headerEnd.length;
            int dataEnd = indexOf(body, nextDelimiter, dataStart);
            if (dataEnd < 0)
                break;

            Part part = new Part();
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            for (String line : headers.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    String name = headerParam(line, "name");
                    String filename = headerParam(line, "filename");
                    part.name = name == null ? "" : name;
                    part.filename = filename == null ? "" : basename(filename);
                }
            }
            part.data = Arrays.copyOfRange(body, dataStart, dataEnd);
            parts.add(part);

            pos = dataEnd + 2; // the delimiter follows the CRLF
        }
        return parts;
    }

    /** The client sends the full local path as file name; only its last segment is kept. */
    static String basename(String path) {
        int cut = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return path.substring(cut + 1);
    }

    /** Value of key=value or key="value" in a header line; the key must follow ';' or a line start. */
    private static String headerParam(String header, String key) {
        if (header == null)
            return null;
        Matcher m = Pattern.compile("(?:^|[;:])\\s*" + key + "=(\"([^\"]*)\"|[^;\\s]*)",
                Pattern.CASE_INSENSITIVE).matcher(header);
        if (!m.find())
            return null;
        return m.group(2) != null ? m.group(2) : m.group(1);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j])
                    continue outer;
            }
            return i;
        }
        return -1;
    }
}
