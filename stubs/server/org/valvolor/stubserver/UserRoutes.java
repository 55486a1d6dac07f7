/*
 * Stand-in for the app's backend, written from the app's own calls: accounts and app-wide data
 * (SignInService, UserService, CitiesService, SkillService, the support-status check, the
 * newsfeed categories and impact stories, PartnerListingService, RegistrationStatisticsService)
 * and the file downloads that DownloadFileService and Glide make.
 */
package org.valvolor.stubserver;

import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Instant;
import java.util.Comparator;
import java.util.Objects;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

import static org.valvolor.stubserver.BackendServer.Fail;
import static org.valvolor.stubserver.Store.arr;
import static org.valvolor.stubserver.Store.blank;
import static org.valvolor.stubserver.Store.bool;
import static org.valvolor.stubserver.Store.num;
import static org.valvolor.stubserver.Store.o;
import static org.valvolor.stubserver.Store.str;

final class UserRoutes {
    private UserRoutes() {
    }

    static void register(BackendServer srv) {
        Store s = srv.data();
        Views v = new Views(s);

        // Sign-in and sign-up: the body is SignInData {"user": SignInUser}.
        srv.open("POST", "/api/v2/users/sign_in", r -> signIn(s, v, r.o("user"), null));
        srv.open("POST", "/api/v2/merchants/sign_in", r -> signIn(s, v, r.o("user"), "is_merchant"));
        srv.open("POST", "/api/v2/non_profit/sign_in", r -> signIn(s, v, r.o("user"), "is_non_profit"));
        srv.open("POST", "/api/v2/users/sign_up", r -> v.user(signUp(s, r.o("user"), null), true));
        srv.open("POST", "/api/v2/merchants", r -> v.user(signUp(s, r.o("user"), "is_merchant"), true));
        srv.open("POST", "/api/v2/non_profits", r -> v.user(signUp(s, r.o("user"), "is_non_profit"), true));

        srv.on("GET", "/api/v2/users/settings", r -> settings(r.user));
        srv.on("PUT", "/api/v2/users/settings", r -> {
            JsonObject in = r.o("settings");
            JsonObject cur = settings(r.user);
            if (in.has("frequency")) {
                int f = num(in, "frequency");
                if (f < 0) throw new Fail(400, "Frequency must be zero or more");
                cur.addProperty("frequency", f);
                cur.addProperty("holders_notifications_subscription", f > 0);
            }
            r.user.add("settings", cur);
            return cur;
        });
        srv.on("GET", "/api/v2/users/referral_code", r -> {
            JsonObject u = s.need("users", r.qi("id", num(r.user, "id")));
            JsonObject out = v.user(u, u == r.user);
            out.addProperty("success", true);
            return out;
        });
        srv.open("GET", "/api/v2/users/total", r -> o("total_users", s.all("users").size(),
                "total_beacon_holders", s.all("holders").size()));
        srv.on("GET", "/api/v2/users/{user_id}", r -> {
            JsonObject u = s.need("users", r.pi("user_id"));
            return v.user(u, u == r.user);
        });
        srv.on("POST", "/api/v2/users/{id}/notification/register/android/{token}", r -> {
            self(r, r.pi("id"));
            String clientType = r.f("client_type");
            if (blank(clientType)) throw new Fail(400, "client_type is required");
            JsonObject d = s.first("devices", x -> r.p("token").equals(str(x, "token")));
            if (d == null) d = s.insert("devices", o("token", r.p("token")));
            d.addProperty("user_id", num(r.user, "id"));
            d.addProperty("client_type", clientType);
            d.addProperty("updated_at", Store.now());
            JsonObject out = d.deepCopy();
            out.addProperty("success", true);
            return out;
        });
        // Creates the user's payment (Braintree customer) profile once; answers the User.
        srv.on("POST", "/api/v2/payment_profile/{user_id}", r -> {
            JsonObject u = self(r, r.pi("user_id"));
            if (!u.has("braintree_customer_id")) u.addProperty("braintree_customer_id", "cust_" + Store.token().substring(0, 12));
            return v.user(u, true);
        });

        srv.open("GET", "/api/v3/cities", r -> o("cities", arr(s.all("cities"))));
        srv.on("GET", "/api/v2/skills", r -> o("skills", arr(s.all("skills"))));
        srv.on("GET", "/api/v3/newsfeed_categories", r -> o("newsfeed_categories",
                arr(s.all("newsfeed_categories").stream().map(c -> o("name", str(c, "name"))).collect(Collectors.toList()))));
        srv.on("GET", "/api/v3/impact_stories", r -> o("impact_stories", arr(Store.newestFirst(s.all("impact_stories")))));
        srv.open("GET", "/gs-partners.json", r -> o(
                "nonprofits", arr(s.where("users", u -> bool(u, "is_non_profit")).stream().map(u -> str(u, "partner_name")).distinct().collect(Collectors.toList())),
                "merchants", arr(s.where("users", u -> bool(u, "is_merchant")).stream().map(u -> str(u, "partner_name")).distinct().collect(Collectors.toList()))));

        // Highlights still running, for the app the user is on (partner or citygoer).
        srv.on("GET", "/api/v2/highlights", r -> {
            boolean partner = bool(r.user, "is_merchant") || bool(r.user, "is_non_profit");
            String now = Store.now();
            return o("highlights", arr(s.where("highlights", h -> bool(h, partner ? "on_partner_app" : "on_citygoer_app")
                    && (blank(str(h, "expiration_date")) || str(h, "expiration_date").compareTo(now) > 0))
                    .stream().map(h -> o("highlight", h)).collect(Collectors.toList())));
        });

        // Version check: below the seed's minimum_version must update, else the seed's status.
        srv.open("GET", "/api/v2/support_status/{app}/android/{version}", r -> {
            JsonObject sup = s.seed.getAsJsonObject("support_status");
            boolean old = compareVersions(r.p("version"), str(sup, "minimum_version")) < 0;
            return o("client_status", old ? "must_update" : str(sup, "client_status"),
                    "alert", old ? sup.get("update_alert") : sup.get("alert"));
        });

        // Stored files (documents, photos, team images); a holder photo never uploaded is drawn.
        srv.open("GET", "/files/{kind}/{id}/{name}", r -> file(s, r));
        srv.open("GET", "/files/{kind}/{name}", r -> file(s, r));
    }

    private static Object file(Store s, BackendServer.Req r) {
        BackendServer.Raw f = s.files.get(r.path);
        if (f != null) return f;
        if (!"photos".equals(r.p("kind"))) throw new Fail(404, "No such file");
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x406080 + (r.p("name").hashCode() & 0x3f3f3f);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new BackendServer.Raw(out.toByteArray(), "image/png");
    }

    /** The signed-in user, who must be the one the path names. */
    static JsonObject self(BackendServer.Req r, int userId) {
        if (num(r.user, "id") != userId) throw new Fail(403, "Not your account");
        return r.user;
    }

    private static JsonObject settings(JsonObject user) {
        if (!user.has("settings")) user.add("settings", o("holders_notifications_subscription", true,
                "frequency", 1, "last_notification_sent", Store.now()));
        return user.getAsJsonObject("settings");
    }

    /**
     * Checks e-mail and password; a Google sign-in (auth_type and auth_token) signs in the user
     * of that e-mail, or makes one. A wrong password is 401, as OnboardingViewModel expects.
     */
    private static JsonObject signIn(Store s, Views v, JsonObject in, String kind) {
        String email = str(in, "email");
        if (blank(email)) throw new Fail(400, "Email can't be blank");
        JsonObject u = s.first("users", x -> email.trim().equalsIgnoreCase(str(x, "email")));
        if (!blank(str(in, "auth_type"))) {
            if (blank(str(in, "auth_token"))) throw new Fail(401, "Sign-in token missing");
            if (u == null) u = signUp(s, in, kind);
            else u.addProperty("is_new_user", false);
            return v.user(u, true);
        }
        if (u == null || blank(str(in, "password")) || !Objects.equals(str(u, "password"), str(in, "password"))
                || (kind != null && !bool(u, kind))) throw new Fail(401, "Invalid email or password");
        u.addProperty("is_new_user", false);
        return v.user(u, true);
    }

    /** Stores a new user (a citygoer, or a partner of the given kind) with fresh tokens. */
    private static JsonObject signUp(Store s, JsonObject in, String kind) {
        String email = str(in, "email");
        if (blank(email) || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(400, "Email is invalid");
        if (s.first("users", x -> email.trim().equalsIgnoreCase(str(x, "email"))) != null)
            throw new Fail(400, "Email has already been taken");
        boolean oauth = !blank(str(in, "auth_type"));
        if (!oauth && Objects.toString(str(in, "password"), "").length() < 6)
            throw new Fail(400, "Password is too short (minimum is 6 characters)");
        if (kind != null && blank(str(in, "organization_name"))) throw new Fail(400, "Organization name can't be blank");
        JsonObject u = o("email", email.trim(), "password", str(in, "password"), "first_name", str(in, "first_name"),
                "last_name", str(in, "last_name"), "phone_number", str(in, "phone_number"),
                "is_merchant", "is_merchant".equals(kind), "is_non_profit", "is_non_profit".equals(kind),
                "partner_name", str(in, "organization_name"), "auth_type", str(in, "auth_type"),
                "is_new_user", true, "session_token", Store.token(), "api_token", Store.token(),
                "referral_code", email.replaceAll("@.*", "").toUpperCase() + Instant.now().getEpochSecond() % 1000);
        if (kind != null) {
            JsonObject org = s.insert("organizations", o("name", str(in, "organization_name"), "is_hidden", false));
            u.addProperty("organization_id", num(org, "id"));
        }
        return s.insert("users", u);
    }

    static int compareVersions(String a, String b) {
        String[] x = String.valueOf(a).split("\\."), y = blank(b) ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Comparator.<Integer>naturalOrder().compare(part(x, i), part(y, i));
            if (c != 0) return c;
        }
        return 0;
    }

    private static int part(String[] v, int i) {
        try {
            return i < v.length ? Integer.parseInt(v[i].replaceAll("\\D.*", "")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
