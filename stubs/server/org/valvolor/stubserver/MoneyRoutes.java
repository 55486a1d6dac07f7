/*
 * Stand-in for the app's backend, written from the app's own calls: money (PaymentsService
 * payment methods, donations, redemptions, goal stakes, promo codes and fee rules,
 * PaymentSubscriptionsService, RedemptionTemplatesService, RedemptionHistoryService and the
 * newsfeed's donation and redemption lists). No card is charged: a payment is a record, and a
 * holder's balance moves with it.
 */
package org.valvolor.stubserver;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.stream.Collectors;

import static org.valvolor.stubserver.BackendServer.Fail;
import static org.valvolor.stubserver.BackendServer.Req;
import static org.valvolor.stubserver.Store.arr;
import static org.valvolor.stubserver.Store.blank;
import static org.valvolor.stubserver.Store.bool;
import static org.valvolor.stubserver.Store.dbl;
import static org.valvolor.stubserver.Store.num;
import static org.valvolor.stubserver.Store.o;
import static org.valvolor.stubserver.Store.str;
import static org.valvolor.stubserver.Store.text;

final class MoneyRoutes {
    private MoneyRoutes() {
    }

    static void register(BackendServer srv) {
        Store s = srv.data();
        Views v = new Views(s);

        // Payment methods (a bare JSON array of PaymentMethod).
        srv.on("GET", "/api/v2/payment_profile/{user_id}/payment_methods", r -> {
            int uid = num(UserRoutes.self(r, r.pi("user_id")), "id");
            return arr(s.where("payment_methods", m -> num(m, "user_id") == uid).stream().map(v::paymentMethod).collect(Collectors.toList()));
        });
        srv.on("POST", "/api/v2/payment_profile/{user_id}/payment_methods", r -> {
            int uid = num(UserRoutes.self(r, r.pi("user_id")), "id");
            if (blank(str(r.json, "payment_nonce"))) throw new Fail(400, "Payment nonce can't be blank");
            boolean first = s.first("payment_methods", m -> num(m, "user_id") == uid) == null;
            JsonObject m = s.insert("payment_methods", o("user_id", uid, "braintree_token", srv.gateway().vault(str(r.json, "payment_nonce")),
                    "title", str(r.json, "title"), "description", str(r.json, "description"), "is_default", false));
            if (first || bool(r.json, "default")) makeDefault(s, m);
            return v.paymentMethod(m);
        });
        srv.on("PUT", "/api/v2/payment_profile/{user_id}/payment_methods/{token}", r -> {
            JsonObject m = method(s, r);
            if (bool(r.json, "default")) makeDefault(s, m);
            return v.paymentMethod(m);
        });
        srv.on("DELETE", "/api/v2/payment_profile/{user_id}/payment_methods/{token}", r -> {
            JsonObject m = method(s, r);
            s.delete("payment_methods", num(m, "id"));
            if (bool(m, "is_default")) {
                JsonObject next = s.first("payment_methods", x -> num(x, "user_id") == num(m, "user_id"));
                if (next != null) makeDefault(s, next);
            }
            return v.paymentMethod(m);
        });
        // A Braintree client token, which names the billing stand-in's configuration (BillingGateway).
        srv.on("GET", "/api/v2/braintree_token", r -> o("token", srv.gateway().clientToken()));

        srv.on("POST", "/api/v2/homelesses/{beacon_id}/payments/donate", r -> v.payment(donate(s, srv.gateway(), r, false), r.user));
        srv.on("POST", "/api/v2/homelesses/{beacon_id}/payments/donate-via-promotion", r -> v.payment(donate(s, srv.gateway(), r, true), r.user));
        // A partner redeems part of a holder's balance.
        srv.on("POST", "/api/v2/homelesses/{beacon_id}/payments/redeem", r -> {
            JsonObject h = s.holder(r.p("beacon_id"));
            if (!bool(r.user, "is_merchant") && !bool(r.user, "is_non_profit")) throw new Fail(403, "Only partners can redeem");
            double amount = dbl(r.json, "amount");
            if (amount <= 0) throw new Fail(400, "Amount must be more than zero");
            if (amount > dbl(h, "balance") + 1e-9)
                throw new Fail(400, String.format("Amount exceeds the holder's balance of $%.2f", dbl(h, "balance")));
            h.addProperty("balance", round(dbl(h, "balance") - amount));
            return v.payment(s.insert("payments", o("kind", "redemption", "user_id", num(r.user, "id"), "homeless_id", num(h, "id"),
                    "amount", amount, "donation", amount, "charged", amount, "fee_amount", 0.0, "matched", 0.0,
                    "merchant_name", str(r.user, "partner_name"), "organization_name", str(r.user, "partner_name"),
                    "description", str(r.json, "description"), "service_description", str(r.json, "description"),
                    "token", "rdm_" + Store.token().substring(0, 10))), r.user);
        });
        srv.on("GET", "/api/v2/payment_profile/{user_id}/payments", r -> {
            int uid = num(UserRoutes.self(r, r.pi("user_id")), "id");
            List<JsonObject> mine = Store.newestFirst(s.where("payments", p -> num(p, "user_id") == uid));
            List<JsonObject> donations = mine.stream().filter(p -> "donation".equals(str(p, "kind"))).collect(Collectors.toList());
            List<JsonObject> redemptions = mine.stream().filter(p -> "redemption".equals(str(p, "kind"))).collect(Collectors.toList());
            return o("success", true, "page", r.page(),
                    "total_donated", String.format("%.2f", donations.stream().mapToDouble(p -> dbl(p, "donation")).sum()),
                    "donations", arr(Store.page(donations, r.page(), 20).stream().map(p -> v.payment(p, r.user)).collect(Collectors.toList())),
                    "redemptions", arr(Store.page(redemptions, r.page(), 20).stream().map(p -> v.payment(p, r.user)).collect(Collectors.toList())));
        });

        // Goal stakes: held until the goal action is completed (settled) or cancelled.
        srv.on("POST", "/api/v2/pending_payments", r -> {
            JsonObject a = s.need("goal_actions", num(r.json, "goal_action_id"));
            if (!"pending".equals(str(a, "status")) || !bool(a, "can_have_payments"))
                throw new Fail(400, "This action step can't take a stake");
            JsonObject in = r.o("pending_payment");
            if (dbl(in, "amount") <= 0) throw new Fail(400, "Amount must be more than zero");
            JsonObject m = userMethod(s, r.user, str(in, "payment_method_token"));
            JsonObject p = s.insert("pending_payments", o("user_id", num(r.user, "id"), "goal_action_id", num(a, "id"),
                    "amount", dbl(in, "amount"), "payment_method_token", str(m, "braintree_token"), "status", "unsettled"));
            return o("pending_payment", v.pendingPayment(p, true));
        });
        srv.on("DELETE", "/api/v2/pending_payments/{id}", r -> {
            JsonObject p = s.need("pending_payments", r.pi("id"));
            if (num(p, "user_id") != num(r.user, "id")) throw new Fail(403, "Not your stake");
            if (!"unsettled".equals(str(p, "status"))) throw new Fail(400, "This stake is already " + str(p, "status"));
            s.delete("pending_payments", num(p, "id"));
            return o("success", true, "id", num(p, "id"));
        });
        srv.on("GET", "/api/v2/pending_payments", r -> {
            String status = r.q("status");
            return o("pending_payments", arr(Store.newestFirst(s.where("pending_payments", p -> num(p, "user_id") == num(r.user, "id")
                    && (blank(status) || status.equals(str(p, "status"))))).stream().map(p -> v.pendingPayment(p, true)).collect(Collectors.toList())));
        });

        // Promo codes.
        srv.on("GET", "/api/v2/promo_codes/codes", r -> {
            int uid = r.qi("user_id", num(r.user, "id"));
            return o("promo_codes", arr(s.where("promo_codes", c -> num(c, "user_id") < 0 || num(c, "user_id") == uid)
                    .stream().map(c -> o("promo_code", promo(c))).collect(Collectors.toList())));
        });
        srv.on("GET", "/api/v2/validate-promotion/{user_id}/{code}", r -> promo(usablePromo(s, r.p("code"), r.pi("user_id"))));
        srv.on("GET", "/api/v3/processing_fee_rules", r -> o("processing_fee_rules", arr(s.all("processing_fee_rules"))));

        // Monthly giving.
        srv.on("GET", "/api/v2/payment_subscriptions", r -> o("payment_subscriptions", arr(s.where("subscriptions",
                x -> num(x, "user_id") == num(r.user, "id")).stream().map(v::subscription).collect(Collectors.toList()))));
        srv.on("POST", "/api/v2/payment_subscriptions", r -> {
            JsonObject in = r.o("payment_subscription");
            JsonObject h = s.holder(text(in, "beacon_id"));
            JsonObject sub = s.insert("subscriptions", o("user_id", num(r.user, "id"), "homeless_id", num(h, "id"),
                    "beacon_id", str(h, "beacon_id"), "interval", 1, "start_time", Store.now(), "amount", 0.0));
            return o("payment_subscription", v.subscription(updateSubscription(s, r, sub, in)));
        });
        srv.on("GET", "/api/v2/payment_subscriptions/{id}", r -> o("payment_subscription", v.subscription(subscription(s, r))));
        srv.on("PUT", "/api/v2/payment_subscriptions/{id}", r -> o("payment_subscription",
                v.subscription(updateSubscription(s, r, subscription(s, r), r.o("payment_subscription")))));
        srv.on("DELETE", "/api/v2/payment_subscriptions/{id}", r -> {
            JsonObject sub = subscription(s, r);
            s.delete("subscriptions", num(sub, "id"));
            return o("success", true, "id", num(sub, "id"));
        });

        // Redemption templates.
        srv.on("GET", "/api/v2/redemption_templates", r -> o("templates", arr(s.all("redemption_templates").stream()
                .map(t -> o("template", template(t))).collect(Collectors.toList()))));
        srv.on("GET", "/api/v2/redemption_templates/{id}", r -> o("template", template(s.need("redemption_templates", r.pi("id")))));

        // Redemptions of a holder (beacon_redemptions[homeless_id][]) or the city's; the city's donations.
        srv.on("GET", "/api/v3/beacon_redemptions", r -> {
            int per = r.perPage(20);
            return o("page", r.page(), "per_page", per, "beacon_redemptions", arr(Store.page(feed(s, r, "redemption",
                    r.qi("beacon_redemptions[homeless_id][]", -1)), r.page(), per).stream().map(p -> v.transaction(p, r.user, true)).collect(Collectors.toList())));
        });
        srv.on("GET", "/api/v3/beacon_donations", r -> {
            int per = r.perPage(20);
            return o("page", r.page(), "per_page", per, "beacon_donations", arr(Store.page(feed(s, r, "donation", -1), r.page(), per)
                    .stream().map(p -> v.transaction(p, r.user, true)).collect(Collectors.toList())));
        });
    }

    private static List<JsonObject> feed(Store s, Req r, String kind, int hid) {
        String city = str(r.city, "subdomain_name");
        return Store.newestFirst(s.where("payments", p -> kind.equals(str(p, "kind")) && (hid >= 0 ? num(p, "homeless_id") == hid
                : city.equals(text(s.get("holders", num(p, "homeless_id")), "city")))));
    }

    /**
     * A donation (GivingRequest.toJsonParams): the part not covered by a promo code is charged to
     * a saved method (transaction_token) or a new nonce; the holder's balance grows by the
     * donation and its match; a need donation is recorded on the need; make_monthly_payment starts a
     * subscription. Via promotion the promo code must cover the whole donation.
     */
    private static JsonObject donate(Store s, BillingGateway gateway, Req r, boolean viaPromotion) {
        JsonObject h = s.holder(r.p("beacon_id"));
        JsonObject in = r.json;
        double donation = dbl(in, "donation");
        if (donation <= 0) throw new Fail(400, "Donation must be more than zero");
        JsonObject code = blank(str(in, "promo_code")) ? null : usablePromo(s, str(in, "promo_code"), num(r.user, "id"));
        double promoValue = code == null ? 0 : Math.min(donation, dbl(code, "value"));
        if (viaPromotion && (code == null || promoValue + 1e-9 < donation))
            throw new Fail(400, "The promo code doesn't cover this donation");
        double charged = viaPromotion ? 0 : round(donation - promoValue);
        JsonObject method = null;
        if (charged > 0 || bool(in, "make_monthly_payment")) {
            if (!blank(str(in, "transaction_token"))) method = userMethod(s, r.user, str(in, "transaction_token"));
            else if (blank(str(in, "payment_method_nonce"))) throw new Fail(400, "A payment method is required");
        }
        int needId = num(in, "need_id");
        if (needId > 0 && num(s.need("needs", needId), "homeless_id") != num(h, "id")) throw new Fail(400, "That need belongs to another holder");
        double stipend = viaPromotion ? 0 : Math.max(0, dbl(in, "dynamic_stipend"));
        if (charged + stipend > 0) gateway.charge(method != null ? str(method, "braintree_token") : str(in, "payment_method_nonce"), round(charged + stipend));
        if (code != null) code.addProperty("uses", num(code, "uses") + 1);
        // An active grant matches a one-off gift in full, as the checkout shows it ("Matched by ...").
        JsonObject match = "true".equals(str(in, "make_monthly_payment")) ? null : s.first("matches", m -> bool(m, "active"));
        double matched = match == null ? 0 : donation;
        JsonObject p = o("kind", "donation", "user_id", num(r.user, "id"), "homeless_id", num(h, "id"), "amount", charged,
                "donation", donation, "fee_amount", stipend, "charged", round(charged + stipend), "matched", matched,
                "match_id", match == null ? 0 : num(match, "id"), "promo_code", code == null ? "" : str(code, "code"), "promo_code_value", (int) promoValue,
                "description", "Donation to " + str(h, "name"), "token", "txn_" + Store.token().substring(0, 10));
        if (needId > 0) p.addProperty("need_id", needId);
        JsonObject nd = in.has("nonprofit_donation") && in.get("nonprofit_donation").isJsonObject() ? in.getAsJsonObject("nonprofit_donation") : null;
        if (nd != null) p.add("nonprofit_donation", nd);
        if ("true".equals(str(in, "make_monthly_payment"))) {
            JsonObject sub = s.insert("subscriptions", o("user_id", num(r.user, "id"), "homeless_id", num(h, "id"),
                    "beacon_id", str(h, "beacon_id"), "amount", donation, "interval", 1, "start_time", Store.now(),
                    "payment_method_token", method == null ? null : str(method, "braintree_token")));
            p.addProperty("subscription_id", num(sub, "id"));
        }
        h.addProperty("balance", round(dbl(h, "balance") + donation + matched));
        return s.insert("payments", p);
    }

    /** Settles a goal stake: a donation to the holder, recorded on the stake. */
    static void settle(Store s, JsonObject stake, JsonObject action) {
        JsonObject h = s.need("holders", num(action, "homeless_id"));
        double amount = dbl(stake, "amount");
        JsonObject p = s.insert("payments", o("kind", "donation", "user_id", num(stake, "user_id"), "homeless_id", num(h, "id"),
                "amount", amount, "donation", amount, "fee_amount", 0.0, "charged", amount, "matched", 0.0,
                "description", "Stake on: " + str(action, "description"), "goal_action_id", num(action, "id"),
                "token", "txn_" + Store.token().substring(0, 10)));
        h.addProperty("balance", round(dbl(h, "balance") + amount));
        stake.addProperty("status", "settled");
        stake.addProperty("payment_id", num(p, "id"));
    }

    private static double round(double d) {
        return Math.round(d * 100) / 100.0;
    }

    private static void makeDefault(Store s, JsonObject m) {
        for (JsonObject x : s.where("payment_methods", x -> num(x, "user_id") == num(m, "user_id"))) x.addProperty("is_default", x == m);
    }

    /** The user's method with that token; blank means the user's default method. */
    private static JsonObject userMethod(Store s, JsonObject user, String token) {
        JsonObject m = s.first("payment_methods", x -> num(x, "user_id") == num(user, "id")
                && (blank(token) ? bool(x, "is_default") : token.equals(str(x, "braintree_token"))));
        if (m == null) throw new Fail(400, blank(token) ? "Add a payment method first" : "Unknown payment method");
        return m;
    }

    private static JsonObject method(Store s, Req r) {
        int uid = num(UserRoutes.self(r, r.pi("user_id")), "id");
        JsonObject m = s.first("payment_methods", x -> num(x, "user_id") == uid && r.p("token").equals(str(x, "braintree_token")));
        if (m == null) throw new Fail(404, "No payment method " + r.p("token"));
        return m;
    }

    private static JsonObject promo(JsonObject c) {
        return o("code", str(c, "code"), "value", num(c, "value"), "uses", num(c, "uses"));
    }

    private static JsonObject usablePromo(Store s, String code, int userId) {
        JsonObject c = s.first("promo_codes", x -> code.trim().equalsIgnoreCase(str(x, "code"))
                && (num(x, "user_id") < 0 || num(x, "user_id") == userId));
        if (c == null) throw new Fail(400, "Promo code " + code + " is not valid");
        if (num(c, "max_uses") > 0 && num(c, "uses") >= num(c, "max_uses")) throw new Fail(400, "Promo code " + code + " has been used up");
        if (bool(c, "first_donation_only") && s.first("payments", p -> num(p, "user_id") == userId && "donation".equals(str(p, "kind"))) != null)
            throw new Fail(400, "Promo code " + code + " is for a first gift only");
        return c;
    }

    private static JsonObject subscription(Store s, Req r) {
        JsonObject sub = s.need("subscriptions", r.pi("id"));
        if (num(sub, "user_id") != num(r.user, "id")) throw new Fail(404, "No subscription " + r.pi("id"));
        return sub;
    }

    private static JsonObject updateSubscription(Store s, Req r, JsonObject sub, JsonObject in) {
        if (in.has("amount")) {
            if (dbl(in, "amount") <= 0) throw new Fail(400, "Amount must be more than zero");
            sub.addProperty("amount", dbl(in, "amount"));
        }
        if (!blank(str(in, "interval"))) sub.addProperty("interval", num(in, "interval") > 0 ? num(in, "interval") : 1);
        if (!blank(str(in, "start_time"))) sub.addProperty("start_time", str(in, "start_time"));
        if (!blank(str(in, "payment_method_token")))
            sub.addProperty("payment_method_token", str(userMethod(s, r.user, str(in, "payment_method_token")), "braintree_token"));
        sub.addProperty("updated_at", Store.now());
        return sub;
    }

    /** Template (Template.kt): backend_id is the row's id. */
    private static JsonObject template(JsonObject t) {
        JsonObject out = t.deepCopy();
        out.addProperty("backend_id", num(t, "id"));
        return out;
    }
}
