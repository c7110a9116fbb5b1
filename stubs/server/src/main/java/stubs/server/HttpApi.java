package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import www.dittor.chat.Pbct.Errors;

/**
 * The HTTP part: POST user/register and user/resetpasswd (JSON), POST file/upload (multipart, field "file",
 * answers {files:[{fid}]}) and GET file/download/FID.
 */
final class HttpApi {
    private final Store store;
    private final Gson gson = new Gson();

    private HttpApi(Store store) {
        this.store = store;
    }

    static void register(ChatServer server, HttpServer http) {
        HttpApi api = new HttpApi(server.store());
        http.createContext("/user/register", ex -> api.serve(ex, "POST", api::register));
        http.createContext("/user/resetpasswd", ex -> api.serve(ex, "POST", api::resetPassword));
        http.createContext("/file/upload", ex -> api.serve(ex, "POST", api::upload));
        http.createContext("/file/download/", ex -> api.serve(ex, "GET", api::download));
    }

    private interface Route {
        void handle(HttpExchange ex, byte[] body) throws IOException;
    }

    private void serve(HttpExchange ex, String method, Route route) throws IOException {
        try {
            if (!method.equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain", new byte[0]);
                return;
            }
            route.handle(ex, readAll(ex.getRequestBody()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    /** The app's register form (password is lowercase(md5)); on success the phone comes back as "+86-…". */
    private void register(HttpExchange ex, byte[] body) throws IOException {
        JsonObject req = gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
        String zone = str(req, "zone");
        String phone = str(req, "phone");
        String password = str(req, "password");
        JsonObject r = new JsonObject();
        if (phone.isEmpty() || password.isEmpty() || str(req, "name").isEmpty()) {
            error(ex, r, Errors.Param, "param");
            return;
        }
        if (str(req, "mob").isEmpty()) {
            // the SMS code; the SMS service checks its value
            error(ex, r, Errors.Token, "auth");
            return;
        }
        Store.User u = store.addUser(zone, phone, password, str(req, "name"));
        if (u == null) {
            error(ex, r, Errors.Bonded, "phone registered");
            return;
        }
        synchronized (store) {
            u.gender = req.has("gender") ? req.get("gender").getAsInt() : 0;
            u.birthday = birthday(str(req, "birthday"));
            u.inviter = req.has("inviter") ? req.get("inviter").getAsLong() : 0;
        }
        JsonObject message = new JsonObject();
        message.addProperty("uid", u.uid);
        message.addProperty("phone", u.zone + "-" + u.phone);
        message.addProperty("password", password);
        r.addProperty("status", 0);
        r.add("message", message);
        json(ex, r);
    }

    /** {zone, phone, code, password} sets the password of the user with that phone; answers {status}. */
    private void resetPassword(HttpExchange ex, byte[] body) throws IOException {
        JsonObject req = gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
        JsonObject r = new JsonObject();
        String password = str(req, "password");
        if (password.isEmpty() || str(req, "code").isEmpty()) {
            error(ex, r, Errors.Param, "param");
            return;
        }
        Store.User u = store.userByPhone(str(req, "zone"), str(req, "phone"));
        if (u == null) {
            error(ex, r, Errors.NotFound, "not found");
            return;
        }
        synchronized (store) {
            u.passwd = password;
        }
        r.addProperty("status", 0);
        json(ex, r);
    }

    private void upload(HttpExchange ex, byte[] body) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type == null ? "" : type);
        JsonArray files = new JsonArray();
        if (m.find()) {
            byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            int at = indexOf(body, delimiter, 0);
            while (at >= 0) {
                int start = at + delimiter.length + 2; // past the delimiter and its CRLF
                int next = indexOf(body, delimiter, start);
                if (next < 0 || start > body.length) {
                    break;
                }
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                if (headEnd > 0 && headEnd < next) {
                    String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                    String name = header(head, "name=\"([^\"]*)\"");
                    if ("file".equals(name)) {
                        byte[] data = new byte[Math.max(0, next - 2 - (headEnd + 4))];
                        System.arraycopy(body, headEnd + 4, data, 0, data.length);
                        String contentType = header(head, "(?i)content-type:\\s*([^\\r\\n]+)");
                        String fid = store.addFile(header(head, "filename=\"([^\"]*)\""),
                                contentType == null ? "application/octet-stream" : contentType, data);
                        JsonObject f = new JsonObject();
                        f.addProperty("fid", fid);
                        files.add(f);
                    }
                }
                at = next;
            }
        }
        if (files.size() == 0) {
            send(ex, 400, "text/plain", "no file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject r = new JsonObject();
        r.add("files", files);
        json(ex, r);
    }

    private void download(HttpExchange ex, byte[] body) throws IOException {
        String fid = ex.getRequestURI().getPath().substring("/file/download/".length());
        Store.StoredFile f = store.file(fid);
        if (f == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, f.contentType, f.data);
    }

    /** Errors are answered with HTTP 200 and {status, message}, as the app reads them. */
    private void error(HttpExchange ex, JsonObject r, Errors status, String message) throws IOException {
        r.addProperty("status", status.getNumber());
        r.addProperty("message", message);
        json(ex, r);
    }

    private void json(HttpExchange ex, JsonObject r) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(r).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString().trim() : "";
    }

    /** "yyyy-MM-dd" to epoch seconds, as the app's birthdays are; 0 when absent. */
    private static int birthday(String day) {
        if (day.isEmpty()) {
            return 0;
        }
        try {
            return (int) (new SimpleDateFormat("yyyy-MM-dd").parse(day).getTime() / 1000);
        } catch (ParseException e) {
            return 0;
        }
    }

    private static String header(String head, String regex) {
        Matcher m = Pattern.compile(regex).matcher(head);
        return m.find() ? m.group(1).trim() : null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
