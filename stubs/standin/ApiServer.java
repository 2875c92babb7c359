package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's web API on 127.0.0.1: the login, call requests and MMS media, answered
 * from one account and a media folder. Arguments: port, media folder, then the account as key=value
 * (email, password, Id, Token, ringto_host, ringto_number, server_email_address, username,
 * encryptedPassword).
 */
public class ApiServer {

    public static void main(String[] args) throws IOException {
        System.out.println("API stand-in on http://127.0.0.1:" + start(args).getAddress().getPort() + "/");
    }

    public static HttpServer start(String... args) throws IOException {
        Map<String, String> account = new LinkedHashMap<>();
        for (int i = 2; i < args.length; i++) {
            String[] pair = args[i].split("=", 2);
            account.put(pair[0], pair[1]);
        }
        File media = new File(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> answer(exchange, account, media));
        server.start();
        return server;
    }

    private static void answer(HttpExchange exchange, Map<String, String> account, File media) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), "UTF-8")));
        int status = 200;
        byte[] body = new byte[0];

        if (path.equals("/api/v2/login/auth")) {
            // "HMAC email:base64 secret:signature"; the secret must be the account's password.
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            Matcher m = Pattern.compile("HMAC ([^:]+):([^:]+):([^:]+)").matcher(auth == null ? "" : auth);
            String secret = null;
            try {
                secret = m.matches() ? new String(Base64.getDecoder().decode(m.group(2)), "UTF-8") : null;
            } catch (IllegalArgumentException e) {
                // Not Base64: a bad shape.
            }
            if (secret == null) {
                status = 400;
            } else if (!m.group(1).equals(account.get("email")) || !secret.equals(account.get("password"))) {
                status = 401;
            } else {
                StringBuilder json = new StringBuilder();
                for (Map.Entry<String, String> field : account.entrySet()) {
                    if (!field.getKey().equals("email") && !field.getKey().equals("password")) {
                        String value = field.getValue().replace("\\", "\\\\").replace("\"", "\\\"");
                        json.append(json.length() == 0 ? "{" : ",").append('"').append(field.getKey()).append("\":")
                                .append(field.getKey().equals("Id") ? value : '"' + value + '"');
                    }
                }
                body = json.append('}').toString().getBytes("UTF-8");
            }
        } else if (path.equals("/service/media")) {
            File file = new File(media, String.valueOf(params.get("fileName")));
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            } else {
                status = 404;
            }
        } else if (path.equals("/service/call")) {
            System.out.println("call request callId=" + params.get("callId") + " userId=" + params.get("userId"));
        }

        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : form == null || form.isEmpty() ? new String[0] : form.split("&")) {
            String[] parts = pair.split("=", 2);
            params.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        return params;
    }
}
