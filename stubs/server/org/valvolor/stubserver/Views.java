/*
 * Stand-in for the app's backend, written from the app's own calls: how stored rows are answered.
 * Each method builds the JSON one of the app's models reads (org.valvolor.api.Models, Gson
 * @SerializedName names, else the field name; for the models missing from the tree the
 * snake_case of the member name the callers use), with the related rows filled in.
 */
package org.valvolor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import static org.valvolor.stubserver.Store.arr;
import static org.valvolor.stubserver.Store.bool;
import static org.valvolor.stubserver.Store.dbl;
import static org.valvolor.stubserver.Store.num;
import static org.valvolor.stubserver.Store.o;
import static org.valvolor.stubserver.Store.str;
import static org.valvolor.stubserver.Store.text;

final class Views {
    private final Store s;

    Views(Store s) {
        this.s = s;
    }

    /** UserHolder.Organization. */
    JsonObject org(int id) {
        JsonObject org = s.get("organizations", id);
        return org == null ? null : org.deepCopy();
    }

    /** User (missing model): snake_case names; the tokens only for the user's own record. */
    JsonObject user(JsonObject u, boolean self) {
        JsonObject out = o("id", num(u, "id"), "user_id", num(u, "id"), "email", str(u, "email"),
                "first_name", str(u, "first_name"), "last_name", str(u, "last_name"), "name", name(u),
                "partner_name", str(u, "partner_name"), "is_non_profit", bool(u, "is_non_profit"),
                "is_merchant", bool(u, "is_merchant"), "is_new_user", bool(u, "is_new_user"),
                "referral_code", str(u, "referral_code"), "referral_count", num(u, "referral_count") < 0 ? 0 : num(u, "referral_count"),
                "referral_code_value", Math.max(0, num(u, "referral_code_value")), "phone_number", str(u, "phone_number"),
                "organization_id", u.get("organization_id"), "braintree_customer_id", str(u, "braintree_customer_id"));
        if (self) {
            out.addProperty("session_token", str(u, "session_token"));
            out.addProperty("api_token", str(u, "api_token"));
        }
        return out;
    }

    static String name(JsonObject u) {
        if (u == null) return "A Samaritan";
        String n = (Objects.toString(str(u, "first_name"), "") + " " + Objects.toString(str(u, "last_name"), "")).trim();
        return n.isEmpty() ? str(u, "email") : n;
    }

    /** TeamMember / NewsfeedUserInfo. */
    JsonObject member(JsonObject u) {
        return o("id", num(u, "id"), "name", name(u), "email", str(u, "email"),
                "organization", u.has("organization_id") ? org(num(u, "organization_id")) : null);
    }

    /** BeaconHolder, as the viewer sees it. */
    JsonObject holder(JsonObject h, JsonObject viewer) {
        int id = num(h, "id");
        JsonObject out = h.deepCopy();
        out.remove("skill_ids");
        out.remove("city");
        out.remove("interviewed_by");
        out.addProperty("becon_id", str(h, "beacon_id"));
        out.add("skills", arr(skills(h)));
        out.add("organization", org(num(h, "organization_id")));
        out.addProperty("followers_count", s.where("follows", f -> num(f, "homeless_id") == id).size());
        out.addProperty("walkers_count", s.where("payments", p -> num(p, "homeless_id") == id && "donation".equals(str(p, "kind")))
                .stream().map(p -> num(p, "user_id")).distinct().count());
        int viewerId = num(viewer, "id");
        out.addProperty("subscribed", s.first("follows", f -> num(f, "homeless_id") == id && num(f, "user_id") == viewerId) != null);
        out.addProperty("previously_given", s.first("payments", p -> num(p, "homeless_id") == id && num(p, "user_id") == viewerId
                && "donation".equals(str(p, "kind"))) != null);
        out.addProperty("needs_review", "NEEDS_REVIEW".equals(str(h, "profile_stage")));
        List<JsonObject> tps = Store.newestFirst(s.where("touchpoints", t -> num(t, "homeless_id") == id));
        out.addProperty("last_touchpoint_id", tps.isEmpty() ? -1 : num(tps.get(0), "id"));
        for (String k : new String[]{"notification_photo", "mobile_photo"}) if (!out.has(k)) out.add(k, h.get("photo"));
        return out;
    }

    List<JsonObject> skills(JsonObject h) {
        List<JsonObject> out = new java.util.ArrayList<>();
        if (h.has("skill_ids")) for (var e : h.getAsJsonArray("skill_ids")) {
            JsonObject sk = s.get("skills", e.getAsInt());
            if (sk != null) out.add(sk.deepCopy());
        }
        return out;
    }

    /** GoalAction, with its goal, pending payments and (newsfeed) its holder under relations. */
    JsonObject goalAction(JsonObject a, boolean withGoal, JsonObject viewer) {
        JsonObject out = a.deepCopy();
        int id = num(a, "id");
        JsonArray pending = arr(s.where("pending_payments", p -> num(p, "goal_action_id") == id)
                .stream().map(p -> pendingPayment(p, false)).collect(Collectors.toList()));
        out.add("pending_payments", pending);
        JsonObject goal = s.get("goals", num(a, "goal_id"));
        if (withGoal && goal != null) out.add("goal", o("id", str(goal, "id"), "description", str(goal, "description"),
                "touchpoint_id", goal.get("touchpoint_id"), "actions", new JsonArray()));
        JsonObject h = s.get("holders", num(a, "homeless_id"));
        out.add("relations", o("homeless", h == null ? null : holder(h, viewer), "pending_payments", pending.deepCopy()));
        return out;
    }

    /** BHGoal with its actions. */
    JsonObject goal(JsonObject g, JsonObject viewer) {
        JsonObject out = g.deepCopy();
        out.addProperty("id", str(g, "id"));
        int id = num(g, "id");
        out.add("actions", arr(s.where("goal_actions", a -> num(a, "goal_id") == id)
                .stream().map(a -> goalAction(a, false, viewer)).collect(Collectors.toList())));
        return out;
    }

    /** Need with its donations and encouragements (also under relations, with the holder). */
    JsonObject need(JsonObject n, JsonObject viewer) {
        JsonObject out = n.deepCopy();
        int id = num(n, "id");
        List<JsonObject> donations = s.where("payments", p -> num(p, "need_id") == id)
                .stream().map(p -> transaction(p, viewer, false)).collect(Collectors.toList());
        donations.forEach(d -> d.addProperty("need_id", id));
        List<JsonObject> encs = s.where("encouragements", e -> num(e, "need_id") == id)
                .stream().map(e -> encouragement(e, viewer, false)).collect(Collectors.toList());
        out.add("donations", arr(donations));
        out.add("need_encouragements", arr(encs));
        JsonObject h = s.get("holders", num(n, "homeless_id"));
        out.add("relations", o("homeless", h == null ? null : holder(h, viewer), "donations", arr(donations),
                "encouragements", arr(encs)));
        out.addProperty("is_fulfilled", donations.stream().mapToDouble(d -> dbl(d.getAsJsonObject("amounts"), "given")).sum()
                >= dbl(n, "amount") && dbl(n, "amount") > 0);
        return out;
    }

    /** Encouragement; its sender ("user", EncouragementSender) only when the sender asked for credit. */
    JsonObject encouragement(JsonObject e, JsonObject viewer, boolean withHolder) {
        JsonObject out = e.deepCopy();
        JsonObject sender = s.get("users", num(e, "user_id"));
        boolean credit = bool(e, "should_credit_user");
        out.addProperty("should_credit_sender", credit);
        out.add("user", credit && sender != null ? o("id", num(sender, "id"), "name", name(sender)) : null);
        JsonObject h = s.get("holders", num(e, "homeless_id"));
        if (withHolder && h != null) out.add("beacon_holder", holder(h, viewer));
        return out;
    }

    /** TouchpointQuestion with its slider options (each with its determinant rank). */
    JsonObject question(JsonObject q) {
        JsonObject out = q.deepCopy();
        JsonArray options = new JsonArray();
        if (q.has("slider_options")) for (var e : q.getAsJsonArray("slider_options")) {
            JsonObject opt = e.getAsJsonObject().deepCopy();
            opt.addProperty("touchpoint_question_id", num(q, "id"));
            opt.add("relations", o("determinant_rank", s.get("determinant_ranks", num(opt, "determinant_rank_id"))));
            options.add(opt);
        }
        out.remove("slider_options");
        out.add("relations", o("slider_options", options));
        return out;
    }

    /** Touchpoint (a life care visit) with its answers, responses, goals, goal actions and needs. */
    JsonObject touchpoint(JsonObject t, JsonObject viewer) {
        int id = num(t, "id");
        JsonObject h = s.get("holders", num(t, "homeless_id"));
        JsonObject by = s.get("users", num(t, "user_id"));
        JsonObject hv = h == null ? null : holder(h, viewer);
        JsonArray answers = new JsonArray();
        JsonArray responses = new JsonArray();
        if (t.has("answers")) for (var e : t.getAsJsonArray("answers")) {
            JsonObject a = e.getAsJsonObject();
            JsonObject q = s.get("touchpoint_questions", num(a, "touchpoint_question_id"));
            JsonObject av = a.deepCopy();
            av.add("question", q == null ? null : question(q));
            if (q != null && q.has("slider_options")) {
                // A slider answer is the chosen determinant rank id; the view shows its place.
                JsonArray opts = q.getAsJsonArray("slider_options");
                av.addProperty("slider_option_count", opts.size());
                for (int i = 0; i < opts.size(); i++)
                    if (text(opts.get(i).getAsJsonObject(), "determinant_rank_id").equals(str(a, "answer"))) av.addProperty("answer_index", i);
            }
            answers.add(av);
            responses.add(o("id", num(a, "id"), "question", str(q, "question"), "question_type", str(q, "question_type"),
                    "answer", str(a, "answer"), "parsed_answer_value", str(a, "answer"), "context", str(a, "context"),
                    "touchpoint_question_id", num(a, "touchpoint_question_id")));
        }
        String orgName = by == null ? null : str(by, "partner_name");
        return o("id", id, "executor", by == null ? null : name(by), "organizationName", orgName,
                "beacon_id", str(h, "beacon_id"), "beacon_holder_name", str(h, "name"), "beacon_holder", hv, "homeless", hv,
                "description", str(t, "description"), "public", bool(t, "public"), "is_test", bool(t, "is_test"),
                "debit", "0.0", "credit", "0.0", "escrow", String.valueOf(dbl(h, "escrow")), "score", num(t, "score") < 0 ? 0 : num(t, "score"),
                "milestone_bonus", null, "responses", responses, "answers", answers,
                "relations", o("touchpoint_answers", answers.deepCopy()),
                "goals", arr(s.where("goals", g -> num(g, "touchpoint_id") == id).stream().map(g -> goal(g, viewer)).collect(Collectors.toList())),
                "goal_actions", arr(s.where("goal_actions", a -> num(a, "touchpoint_id") == id).stream().map(a -> goalAction(a, true, viewer)).collect(Collectors.toList())),
                "needs", arr(s.where("needs", n -> num(n, "touchpoint_id") == id).stream().map(n -> need(n, viewer)).collect(Collectors.toList())),
                "created_at", str(t, "created_at"), "date", str(t, "created_at"));
    }

    /** Payment (a donation or a redemption) as the receipts and history read it. */
    JsonObject payment(JsonObject p, JsonObject viewer) {
        boolean donation = "donation".equals(str(p, "kind"));
        JsonObject h = s.get("holders", num(p, "homeless_id"));
        JsonObject out = p.deepCopy();
        out.remove("kind");
        out.addProperty("payment_type", donation);
        out.addProperty("donation", dbl(p, "donation") + dbl(p, "matched")); // Payment: the gift with its match
        out.addProperty("beacon_id", str(h, "beacon_id"));
        out.add("beacon_holder", h == null ? null : holder(h, viewer));
        out.addProperty("given", String.format("%.2f", dbl(p, "donation")));
        out.addProperty("fee", String.format("%.2f", dbl(p, "fee_amount")));
        out.addProperty("date", str(p, "created_at"));
        out.addProperty("transaction_id", str(p, "token"));
        out.addProperty(donation ? "braintree_transaction_id" : "redeem_transaction_id", str(p, "token"));
        JsonObject match = s.get("matches", num(p, "match_id"));
        if (match != null) out.add("matched_by", match.deepCopy());
        return out;
    }

    /** NewsfeedPayment / NewsfeedBeaconRedemption / RedemptionHistoryItem / NewsfeedNeedPayment. */
    JsonObject transaction(JsonObject p, JsonObject viewer, boolean relations) {
        boolean donation = "donation".equals(str(p, "kind"));
        JsonObject out = o("id", num(p, "id"), "user_id", num(p, "user_id"), "homeless_id", num(p, "homeless_id"),
                "type", donation ? "BeaconDonation" : "BeaconRedemption", "date", str(p, "created_at"), "token", str(p, "token"),
                "description", str(p, "description"), "service_description", str(p, "service_description"),
                "amounts", o("given", dbl(p, "donation"), "matched", dbl(p, "matched"), "fee", dbl(p, "fee_amount"), "charged", dbl(p, "charged")));
        if (relations) {
            JsonObject u = s.get("users", num(p, "user_id"));
            JsonObject h = s.get("holders", num(p, "homeless_id"));
            out.add("relations", o("user", u == null ? null : member(u), "homeless", h == null ? null : holder(h, viewer)));
            JsonObject sub = s.get("subscriptions", num(p, "subscription_id"));
            if (sub != null) out.add("payment_subscription", o("id", num(sub, "id"), "amount", str(sub, "amount"),
                    "beacon_id", str(sub, "beacon_id"), "homeless_id", num(sub, "homeless_id"), "interval", num(sub, "interval"),
                    "start_time", str(sub, "start_time")));
        }
        return out;
    }

    /** PaymentMethod (missing model): snake_case names; "default" as the save request names it too. */
    JsonObject paymentMethod(JsonObject m) {
        if (m == null) return null;
        JsonObject out = m.deepCopy();
        out.addProperty("default", bool(m, "is_default"));
        return out;
    }

    /** PendingPayment (missing model): a goal stake, with its goal action and payment method. */
    JsonObject pendingPayment(JsonObject p, boolean withGoalAction) {
        JsonObject out = p.deepCopy();
        out.add("payment_method", paymentMethod(s.first("payment_methods",
                m -> text(p, "payment_method_token").equals(str(m, "braintree_token")))));
        JsonObject a = s.get("goal_actions", num(p, "goal_action_id"));
        JsonObject h = a == null ? null : s.get("holders", num(a, "homeless_id"));
        if (h != null) out.addProperty("beacon_id", str(h, "beacon_id"));
        if (withGoalAction && a != null) {
            JsonObject av = a.deepCopy();
            JsonObject goal = s.get("goals", num(a, "goal_id"));
            if (goal != null) av.add("goal", o("id", str(goal, "id"), "description", str(goal, "description")));
            av.add("relations", o("homeless", h == null ? null : holder(h, null), "pending_payments", new JsonArray()));
            out.add("goal_action", av);
        }
        JsonObject pay = s.get("payments", num(p, "payment_id"));
        if (pay != null) out.add("payment", payment(pay, null));
        return out;
    }

    /** PaymentSubscription, with its payment method. */
    JsonObject subscription(JsonObject sub) {
        JsonObject out = sub.deepCopy();
        out.add("payment_method", paymentMethod(s.first("payment_methods",
                m -> text(sub, "payment_method_token").equals(str(m, "braintree_token")))));
        return out;
    }

    /** TeamMessage with its sender, likes and comments. */
    JsonObject teamMessage(JsonObject m, JsonObject viewer) {
        int id = num(m, "id");
        JsonObject sender = s.get("users", num(m, "user_id"));
        JsonArray likes = m.has("liked_by") ? m.getAsJsonArray("liked_by") : new JsonArray();
        JsonObject out = o("id", id, "message", str(m, "message"), "date", str(m, "created_at"),
                "type", sender != null && bool(sender, "is_non_profit") ? "NonprofitTeamMessage" : "RegularTeamMessage",
                "sender", sender == null ? null : member(sender), "like_count", likes.size(),
                "liked_by_me", likes.contains(new com.google.gson.JsonPrimitive(num(viewer, "id"))),
                "image_attachment", str(m, "image_attachment"), "root_message_id", m.get("root_message_id"),
                "recipient_id", num(m, "homeless_id"));
        out.add("comments", arr(s.where("team_messages", c -> num(c, "root_message_id") == id)
                .stream().map(c -> teamMessage(c, viewer)).collect(Collectors.toList())));
        return out;
    }

    /** ProximityEvent (Retrofit model and the Volley JSON): backend_id and the holder's beacon id. */
    JsonObject proximityEvent(JsonObject e) {
        JsonObject out = e.deepCopy();
        out.addProperty("backend_id", num(e, "id"));
        JsonObject h = s.get("holders", num(e, "beacon_holder_id"));
        out.add("beacon_holder", h == null ? o("beacon_id", "") : holder(h, null));
        return out;
    }
}
