/*
 * Billing stand-in: Braintree's client API gateway (api.sandbox.braintreegateway.com), which can't
 * be had here, written from what the app's Braintree SDK (3.15.0) calls: the configuration and the
 * card tokenization (GraphQL tokenizeCreditCard, which the SDK uses with a client token when the
 * configuration lists it, and the older payment_methods/credit_cards). The backend stand-in vaults the nonces it
 * issues and charges through it. No card is charged: it answers declined (a card's verification
 * and every charge) unless a test's own call sets it to pay (setPaying). The SDK pins TLS to
 * Braintree's certificates, which no stand-in can present, so the client token the backend hands
 * out names this gateway at plain http.
 */
package org.valvolor.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static org.valvolor.stubserver.BackendServer.Fail;
import static org.valvolor.stubserver.Store.arr;
import static org.valvolor.stubserver.Store.o;
import static org.valvolor.stubserver.Store.str;

public final class BillingGateway {
    static final String HOST = "api.sandbox.braintreegateway.com";
    static final String GRAPHQL_HOST = "payments.sandbox.braintree-api.com";
    static final String MERCHANT = "valvolor_stubmerchant";
    private static volatile boolean paying;

    private final HttpServer server;
    private final Set<String> fingerprints = ConcurrentHashMap.newKeySet();
    /** Card details by nonce (single use) and by vaulted token. */
    private final Map<String, JsonObject> nonces = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> vault = new ConcurrentHashMap<>();

    /** Whether the gateway approves cards and charges; declined unless a test sets it. */
    public static void setPaying(boolean pay) {
        paying = pay;
    }

    BillingGateway(String ip) throws IOException {
        server = HttpServer.create(new InetSocketAddress(ip, Integer.parseInt(System.getProperty("stub.gateway.port", "80"))), 50);
        server.createContext("/merchants/" + MERCHANT + "/client_api/", this::serve);
        server.createContext("/graphql", this::graphql);
    }

    void start() {
        server.start();
    }

    void stop() {
        server.stop(0);
    }

    /** A client token (base64 JSON) as a merchant server generates one for the SDK. */
    String clientToken() {
        String fingerprint = Store.token();
        fingerprints.add(fingerprint);
        String port = server.getAddress().getPort() == 80 ? "" : ":" + server.getAddress().getPort();
        String json = new Gson().toJson(o("version", 2, "authorizationFingerprint", fingerprint,
                "configUrl", "http://" + HOST + port + "/merchants/" + MERCHANT + "/client_api/v1/configuration"));
        return Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    /** Vaults a nonce this gateway issued (once): answers the payment method's token. */
    String vault(String nonce) {
        JsonObject card = nonces.remove(nonce);
        if (card == null) throw new Fail(400, "Unknown or used payment method nonce");
        String token = "pm_" + Store.token().substring(0, 10);
        vault.put(token, card);
        return token;
    }

    /** Charges a vaulted token or a fresh nonce; a decline is an error answer. */
    void charge(String tokenOrNonce, double amount) {
        JsonObject card = tokenOrNonce == null ? null : vault.containsKey(tokenOrNonce) ? vault.get(tokenOrNonce) : nonces.remove(tokenOrNonce);
        if (card == null) throw new Fail(400, "Unknown payment method");
        if (!paying) throw new Fail(400, String.format("Your card was declined (Do Not Honor); $%.2f was not charged", amount));
    }

    /** GraphQL tokenizeCreditCard: its errors come back with status 200, as GraphQL answers them. */
    private void graphql(HttpExchange ex) throws IOException {
        JsonObject out;
        try {
            String bearer = String.valueOf(ex.getRequestHeaders().getFirst("Authorization")).replace("Bearer ", "");
            if (!fingerprints.contains(bearer)) throw new Fail(401, "Unknown authorization");
            JsonObject input = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("variables").getAsJsonObject("input");
            JsonObject card = input.getAsJsonObject("creditCard");
            card.add("options", input.get("options"));
            JsonObject rest = tokenize(card).getAsJsonArray("creditCards").get(0).getAsJsonObject();
            JsonObject details = rest.getAsJsonObject("details");
            out = o("data", o("tokenizeCreditCard", o("token", str(rest, "nonce"), "creditCard", o("brand", str(details, "cardType"),
                    "last4", str(details, "lastFour"), "expirationMonth", str(card, "expirationMonth"), "expirationYear", str(card, "expirationYear")))));
        } catch (Fail f) {
            out = o("errors", arr(java.util.List.of(o("message", f.getMessage(), "extensions", o("errorType", f.status == 401 ? "developer_error" : "user_error",
                    "legacyCode", f.status == 401 ? "50000" : "81736", "inputPath", arr(java.util.List.of("input", "creditCard", "number")))))));
        }
        byte[] bytes = new Gson().toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        JsonObject out;
        try {
            String path = ex.getRequestURI().getPath().substring(("/merchants/" + MERCHANT + "/client_api").length());
            String query = String.valueOf(ex.getRequestURI().getQuery());
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if ("GET".equals(ex.getRequestMethod()) && "/v1/configuration".equals(path)) {
                String fingerprint = query.replaceAll(".*authorizationFingerprint=([^&]*).*", "$1");
                if (!fingerprints.contains(BackendServer.decode(fingerprint))) throw new Fail(401, "Unknown authorization");
                out = configuration();
            } else if ("POST".equals(ex.getRequestMethod()) && "/v1/payment_methods/credit_cards".equals(path)) {
                JsonObject in = JsonParser.parseString(body).getAsJsonObject();
                if (!fingerprints.contains(str(in, "authorizationFingerprint"))) throw new Fail(401, "Unknown authorization");
                out = tokenize(in.getAsJsonObject("creditCard"));
            } else {
                throw new Fail(404, "No such endpoint");
            }
        } catch (Fail f) {
            status = f.status;
            out = o("error", o("message", f.getMessage()));
        } catch (RuntimeException e) {
            status = 422;
            out = o("error", o("message", "Invalid request: " + e.getMessage()));
        }
        byte[] bytes = new Gson().toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private JsonObject configuration() {
        String port = server.getAddress().getPort() == 80 ? "" : ":" + server.getAddress().getPort();
        return o("clientApiUrl", "http://" + HOST + port + "/merchants/" + MERCHANT + "/client_api",
                "environment", "sandbox", "merchantId", MERCHANT, "challenges", arr(java.util.List.of()), "paypalEnabled", false,
                "threeDSecureEnabled", false, "creditCards", o("supportedCardTypes", arr(java.util.List.of())),
                "graphQL", o("url", "http://" + GRAPHQL_HOST + port + "/graphql", "features", arr(java.util.List.of("tokenize_credit_cards"))));
    }

    /** A card's number must pass the Luhn check and its expiry lie ahead; a verified card must be approved. */
    private JsonObject tokenize(JsonObject card) {
        String number = str(card, "number").replaceAll("\\s", "");
        if (!number.matches("\\d{12,19}") || !luhn(number)) throw new Fail(422, "Credit card number is invalid");
        int month = Integer.parseInt(str(card, "expirationMonth"));
        int year = Integer.parseInt(str(card, "expirationYear"));
        java.time.YearMonth now = java.time.YearMonth.now();
        if (month < 1 || month > 12 || java.time.YearMonth.of(year < 100 ? 2000 + year : year, month).isBefore(now))
            throw new Fail(422, "Expiration date is invalid");
        JsonObject options = card.getAsJsonObject("options");
        if (options != null && options.has("validate") && options.get("validate").getAsBoolean() && !paying)
            throw new Fail(422, "Credit card verification failed: Do Not Honor");
        String type = number.startsWith("4") ? "Visa" : number.startsWith("5") ? "MasterCard" : number.startsWith("3") ? "American Express" : "Discover";
        String nonce = "tokencc_" + Store.token().substring(0, 16);
        JsonObject details = o("cardType", type, "lastTwo", number.substring(number.length() - 2), "lastFour", number.substring(number.length() - 4));
        nonces.put(nonce, details);
        return o("creditCards", arr(java.util.List.of(o("type", "CreditCard", "nonce", nonce, "description", "ending in " + str(details, "lastTwo"),
                "consumed", false, "default", false, "details", details))));
    }

    private static boolean luhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }
}
