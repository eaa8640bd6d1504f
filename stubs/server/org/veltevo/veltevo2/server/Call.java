/*
 * Part of the stand-in API server (see ApiServer): one request as the handlers read it. Query,
 * form and multipart fields are merged into one parameter map; a JSON body is read on demand;
 * uploaded files are kept as bytes.
 */
package org.veltevo.veltevo2.server;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Call {
    final ApiServer server;
    public final String method;
    public final String path;
    final Map<String, String> params = new LinkedHashMap<>();
    final Map<String, byte[]> files = new LinkedHashMap<>();
    final byte[] body;
    List<String> args;
    private Store.Person me;

    Call(ApiServer server, String method, String path, String query, String contentType, byte[] body) {
        this.server = server;
        this.method = method;
        this.path = path;
        this.body = body;
        parseForm(query);
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded"))
            parseForm(new String(body, StandardCharsets.UTF_8));
        else if (contentType != null && contentType.startsWith("multipart/form-data"))
            parseMultipart(contentType.replaceFirst(".*boundary=", ""));
    }

    private void parseForm(String form) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(ApiServer.decode(kv[0]), kv.length > 1 ? ApiServer.decode(kv[1]) : "");
        }
    }

    private void parseMultipart(String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            String name = head.replaceFirst("(?s).*[; ]name=\"([^\"]*)\".*", "$1");
            if (head.contains("filename=")) files.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
            else params.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }

    /** A query, form or multipart field, or null. */
    public String param(String name) {
        return params.get(name);
    }

    /** A field the caller must send; 400 without it. */
    public String need(String name) {
        String value = params.get(name);
        if (value == null || value.isEmpty()) throw new ApiServer.HttpError(400, name + " is required");
        return value;
    }

    /** The i-th "*" segment of the route. */
    public String arg(int i) {
        return args.get(i);
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> json() throws Exception {
        if (body.length == 0) return new LinkedHashMap<>();
        return ApiServer.JSON.readValue(body, Map.class);
    }

    public byte[] file(String name) {
        return files.get(name);
    }

    /** The person whose token came with the call; 401 for no token or an unknown one. */
    public Store.Person me() {
        return requireMe();
    }

    Store.Person requireMe() {
        if (me == null) {
            me = server.store.personForToken(param("oauth_token"));
            if (me == null) throw new ApiServer.HttpError(401, "Unauthorized");
        }
        return me;
    }
}
