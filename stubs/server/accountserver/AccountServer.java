/*
 * Stand-in for the app's account server, which can't be had here: the JDK's HttpServer answering
 * APICtrl's paths from accounts in memory; it prints the confirmation codes and reset links that
 * the real one mails or texts. Alone: java stubs/server/accountserver/AccountServer.java
 */
package accountserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountServer {
    private static final List<String> PROFILE = List.of("name", "surname", "email", "mobile_number", "birthday", "city", "address", "gender", "cap");

    /** Accounts by e-mail, mobile number, and type and provider token; "file:" keys hold upload sizes. */
    public final Map<String, Map<String, String>> accounts = new HashMap<>();
    public final Map<String, String> codes = new HashMap<>();
    public final Map<String, String> motivations = new HashMap<>();

    public AccountServer(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new AccountServer(18080);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> in = new HashMap<>();

        if (contentType.startsWith("multipart/form-data")) {
            Matcher part = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?\r\n([^\r\n]+\r\n)?\r\n(.*?)\r\n--"
                    + Pattern.quote(contentType.split("boundary=")[1]), Pattern.DOTALL).matcher(body);

            while (part.find()) {
                in.put(part.group(3) != null ? "file:" + part.group(3) : part.group(1), part.group(3) != null ? String.valueOf(part.group(5).length())
                        : new String(part.group(5).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }

        } else {
            for (String pair : body.split("&")) {
                String[] nameAndValue = (pair + "=").split("=", -1);
                in.put(URLDecoder.decode(nameAndValue[0], StandardCharsets.UTF_8), URLDecoder.decode(nameAndValue[1], StandardCharsets.UTF_8));
            }
        }

        byte[] reply = answer(exchange.getRequestURI().getPath(), in).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }

    private String answer(String path, Map<String, String> in) {
        String key = in.getOrDefault("key", in.getOrDefault("email", ""));
        Map<String, String> account = accounts.get(key.startsWith("oauth_") ? key + ":" + in.get("password") : key);

        if (path.equals("/guest/token")) {
            return reply(null, "", Map.of("token", UUID.randomUUID().toString()));

        } else if (path.matches("/(authenticate|recover)") && "check".equals(in.get("operation"))) {
            return reply(in.get("value").equals(codes.get(key)) ? null : "INVALID_FIELDS", "Wrong confirmation code", Map.of());

        } else if (path.matches("/(authenticate|recover)")) {
            if (key.isEmpty()) {
                return reply("INVALID_FIELDS", "No e-mail or mobile number", null);

            } else if (path.equals("/authenticate") && account != null) {
                return reply(account.get("type").startsWith("oauth_") ? "USER_ALREADY_REGISTERED_BY_OAUTH" : "USER_ALREADY_REGISTERED",
                        key + " has an account", null);

            } else if (path.equals("/recover") && account == null) {
                return reply("USER_NOT_REGISTERED", key + " has no account", null);
            }

            codes.put(key, UUID.randomUUID().toString().substring(0, 6));
            System.out.println("Confirmation code for " + key + ": " + codes.get(key));

        } else if (path.startsWith("/signup")) {
            return signUp(in);

        } else if (path.matches("/(signin|password/recover)")) {
            if (account == null) {
                return reply("USER_NOT_REGISTERED", "No account for these credentials", null);

            } else if (path.equals("/signin")) {
                return reply(account.get("password").equals(in.get("password")) ? null : "INVALID_FIELDS", "Wrong password",
                        Map.of("token", account.get("token")));
            }

            System.out.println("Password reset link for " + key + ": " + in.get("redirect_url") + "?token=" + UUID.randomUUID());

        } else if ((account = accounts.values().stream().filter(user -> user.get("token").equals(in.get("user_token")))
                .findFirst().orElse(null)) == null) {
            return reply("USER_NOT_REGISTERED", "Unknown user token", null);

        } else if (path.equals("/user/delete")) {
            accounts.values().removeIf(account::equals);
            motivations.put(account.get("token"), in.get("motivation"));

        } else {
            Map<String, String> profile = new HashMap<>(account);
            profile.keySet().retainAll(PROFILE);
            return reply(null, "", profile);
        }

        return reply(null, "", Map.of());
    }

    private String signUp(Map<String, String> in) {
        String type = in.getOrDefault("type", "");
        String oauthKey = type.startsWith("oauth_") ? type + ":" + in.get("password") : "";
        String key = codes.entrySet().stream().filter(code -> code.getValue().equals(in.get("confirmation_code")))
                .map(Map.Entry::getKey).findFirst().orElse("");

        if (accounts.containsKey(oauthKey)) {
            return reply("USER_ALREADY_REGISTERED_BY_OAUTH", "This account is already registered", null);

        } else if ((oauthKey + key).isEmpty() || in.getOrDefault("name", "").isEmpty() || in.getOrDefault("password", "").isEmpty()) {
            return reply("INVALID_FIELDS", "Missing confirmation code, name or password", null);
        }

        Map<String, String> account = new HashMap<>(in);
        account.keySet().removeIf(field -> !PROFILE.contains(field) && !field.matches("type|password|file:.*"));
        account.put("token", UUID.randomUUID().toString());
        codes.remove(key);

        if (!key.isEmpty()) {
            account.put(type.equals("msisdn") ? "mobile_number" : "email", key);
        }

        for (String accountKey : new String[]{oauthKey, account.getOrDefault("email", ""), account.getOrDefault("mobile_number", "")}) {
            if (!accountKey.isEmpty()) {
                accounts.put(accountKey, account);
            }
        }

        Map<String, String> response = new HashMap<>(account);
        response.keySet().removeIf(field -> !PROFILE.contains(field) && !field.equals("token"));
        return reply(null, "", response);
    }

    /** Success when there is no code; the response goes only with success. */
    private static String reply(String code, String description, Map<String, String> response) {
        return "{\"success\":" + (code == null) + ",\"code\":" + json(code == null ? "" : code) + ",\"description\":"
                + json(code == null ? "" : description) + (code == null && response != null ? ",\"response\":" + json(response) : "") + "}";
    }

    private static String json(Object value) {
        if (value instanceof Map) {
            StringBuilder out = new StringBuilder();
            ((Map<?, ?>) value).forEach((name, item) -> out.append(out.length() > 0 ? "," : "").append(json(name)).append(':').append(json(item)));
            return "{" + out + "}";
        }

        return "\"" + ((String) value).replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\"";
    }
}
