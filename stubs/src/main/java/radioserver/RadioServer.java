/*
 * Stand-in for the app's radio server, which can't be had here: a plain HTTP server on 127.0.0.1.
 * POST /service/<endpoint> takes the app's form (or multipart) parameters and answers JSON in the
 * field names of the app's com.dr.objects classes (RadioState computes the answers); /files/ serves
 * the placeholder media of stubs/files; /web/ serves a tiny page for each of the app's web paths.
 */
package radioserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RadioServer {

    private static final String DATA_FILE = "stubs/radio-data.json";
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"");

    private final HttpServer http;
    private final RadioState state;
    /** The placeholder media: the files folder beside the data file. */
    private final Path files;
    /** Set by stop(): from then on no answer begins. */
    private boolean stopped;

    private RadioServer(int port, Path data) throws IOException {
        state = new RadioState(JsonParser.parseString(Files.readString(data)).getAsJsonObject());
        files = data.toAbsolutePath().getParent().resolve("files").normalize();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/service/", this::service);
        http.createContext("/files/", this::file);
        http.createContext("/web/", this::web);
        http.start();
    }

    /**
     * Starts the server on 127.0.0.1:port with the catalogue stubs/radio-data.json (relative to the
     * working directory, the project root); it runs until stop().
     */
    public static RadioServer start(int port) throws IOException {
        return new RadioServer(port, Paths.get(DATA_FILE));
    }

    /** An outage that begins between answers: an answer being sent ends first, and none begins after it. */
    public void stop() {
        synchronized (this) {
            stopped = true;
        }
        http.stop(0);
    }

    /** Arguments: [port, default 18600] [data file, default stubs/radio-data.json]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18600;
        new RadioServer(port, Paths.get(args.length > 1 ? args[1] : DATA_FILE));
        System.out.println("Radio server stand-in on http://127.0.0.1:" + port + "/service/");
    }

    /** An endpoint: its answer as JSON, or 404 where RadioState has none (unknown endpoint or id). */
    private void service(HttpExchange ex) throws IOException {
        String endpoint = ex.getRequestURI().getPath().substring("/service/".length());
        Map<String, String> params = new HashMap<>();
        Map<String, byte[]> uploads = new HashMap<>();
        readForm(ex.getRequestURI().getRawQuery(), params);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            readMultipart(body, type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"), params, uploads);
        } else {
            readForm(new String(body, StandardCharsets.UTF_8), params);
        }
        // The server's one dispatcher thread runs every handler, so the state sees one request at a time.
        JsonElement answer = state.answer(endpoint, params, uploads);
        if (answer == null) {
            send(ex, 404, "text/plain", ("No answer for " + endpoint).getBytes(StandardCharsets.UTF_8));
        } else {
            String base = "http://" + ex.getRequestHeaders().getFirst("Host");
            send(ex, 200, "application/json; charset=utf-8",
                    new Gson().toJson(absolute(answer, base)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void file(HttpExchange ex) throws IOException {
        Path f = files.resolve(ex.getRequestURI().getPath().substring("/files/".length())).normalize();
        if (!f.startsWith(files) || !Files.isRegularFile(f)) {
            send(ex, 404, "text/plain", "No such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = f.getFileName().toString();
        send(ex, 200, name.endsWith(".png") ? "image/png" : name.endsWith(".wav") ? "audio/wav"
                : "application/octet-stream", Files.readAllBytes(f));
    }

    private void web(HttpExchange ex) throws IOException {
        String page = ex.getRequestURI().getPath().substring("/web/".length())
                .replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + page
                + "</title></head><body><h1>" + page
                + "</h1><p>A page of the stand-in radio server.</p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private synchronized void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (stopped) {
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) {
                out.write(body);
            }
        }
    }

    /** A copy of the answer where each "/files/..." or "/web/..." string is an address on this server. */
    private static JsonElement absolute(JsonElement e, String base) {
        if (e.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) {
                copy.add(absolute(item, base));
            }
            return copy;
        }
        if (e.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> field : e.getAsJsonObject().entrySet()) {
                copy.add(field.getKey(), absolute(field.getValue(), base));
            }
            return copy;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()
                && (e.getAsString().startsWith("/files/") || e.getAsString().startsWith("/web/"))) {
            return new JsonPrimitive(base + e.getAsString());
        }
        return e;
    }

    /** Adds the pairs of an application/x-www-form-urlencoded string (or query string). */
    private static void readForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** Text parts go to params, parts with a filename to uploads (their bytes). */
    private static void readMultipart(byte[] body, String boundary, Map<String, String> params,
                                      Map<String, byte[]> uploads) {
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        // With a CRLF put before it, the body opens with the delimiter like every later part.
        byte[] all = new byte[body.length + 2];
        all[0] = '\r';
        all[1] = '\n';
        System.arraycopy(body, 0, all, 2, body.length);
        int at = indexOf(all, delimiter, 0);
        while (at >= 0 && at + delimiter.length < all.length && all[at + delimiter.length] != '-') {
            int head = indexOf(all, headEnd, at + delimiter.length);
            int next = head < 0 ? -1 : indexOf(all, delimiter, head + headEnd.length);
            if (next < 0) {
                return;
            }
            String headers = new String(all, at + delimiter.length, head - at - delimiter.length, StandardCharsets.ISO_8859_1);
            Matcher name = PART_NAME.matcher(headers);
            if (name.find()) {
                byte[] content = Arrays.copyOfRange(all, head + headEnd.length, next);
                if (headers.contains("filename=")) {
                    uploads.put(name.group(1), content);
                } else {
                    params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = from; i <= data.length - part.length; i++) {
            int j = 0;
            while (j < part.length && data[i + j] == part[j]) {
                j++;
            }
            if (j == part.length) {
                return i;
            }
        }
        return -1;
    }
}
