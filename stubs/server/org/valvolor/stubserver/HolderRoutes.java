/*
 * Stand-in for the app's backend, written from the app's own calls: beacon holders and what
 * happens around them (BeaconHolderService, IntakeService, UserService's followed holders,
 * ReplacementBeaconService, ChatThreadsService, SightingsService, SightingHistoryService and the
 * Volley proximity-event calls of GSProximityEvent).
 */
package org.valvolor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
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

final class HolderRoutes {
    private HolderRoutes() {
    }

    static void register(BackendServer srv) {
        Store s = srv.data();
        Views v = new Views(s);

        // Lists: by beacon ids (followed holders), or the city's holders in the stages asked,
        // optionally lowest average income first, one page at a time.
        srv.on("GET", "/api/v2/homelesses", r -> {
            List<String> ids = r.qs("beacon_ids");
            if (r.query.containsKey("beacon_ids")) {
                return o("holders", arr(ids.stream().map(s::findHolder)
                        .filter(h -> h != null).map(h -> o("beacon_holder", v.holder(h, r.user))).collect(Collectors.toList())));
            }
            List<String> stages = new ArrayList<>(r.qs("profile_stage[]"));
            stages.addAll(r.qs("profile_stage"));
            List<JsonObject> list = cityHolders(s, r, stages);
            if ("true".equals(r.q("order_by_average_income")))
                list.sort(Comparator.comparingDouble(h -> dbl(h, "average_income")));
            int per = r.perPage(Math.max(1, list.size()));
            return o("page", r.page(), "per_page", per, "holders", arr(Store.page(list, r.page(), per).stream()
                    .map(h -> o("beacon_holder", v.holder(h, r.user))).collect(Collectors.toList())));
        });
        // The holder of the day: one of the city's live holders, changing daily.
        srv.on("GET", "/api/v2/homelesses/beacon_holder_of_the_day", r -> {
            List<JsonObject> live = cityHolders(s, r, List.of("LIVE"));
            if (live.isEmpty()) throw new Fail(404, "No beacon holder to feature today");
            return v.holder(live.get(LocalDate.now().getDayOfYear() % live.size()), r.user);
        });
        srv.on("GET", "/api/v2/homelesses/find_beacon_holders", r -> {
            String find = Objects.toString(r.q("handle_to_find"), "").trim().toLowerCase().replaceFirst("^@", "");
            return o("holders", arr(cityHolders(s, r, r.qs("profile_stage")).stream()
                    .filter(h -> !find.isEmpty() && (text(h, "handle").toLowerCase().contains(find)
                            || text(h, "name").toLowerCase().contains(find)))
                    .map(h -> o("beacon_holder", v.holder(h, r.user))).collect(Collectors.toList())));
        });
        srv.on("GET", "/api/v2/homelesses/{beacon_id}", r -> {
            JsonObject h = s.holder(r.p("beacon_id"));
            List<String> stages = r.qs("profile_stage");
            if (!stages.isEmpty() && !stages.contains(str(h, "profile_stage")))
                throw new Fail(404, "No beacon holder " + r.p("beacon_id") + " in stages " + stages);
            return v.holder(h, r.user);
        });
        // Intake: a new (virtual) holder from the multipart homeless[...] form.
        srv.on("POST", "/api/v2/homelesses", r -> {
            String id = "virtual_" + Store.token().substring(0, 4).toUpperCase() + "-" + Store.token().substring(0, 5).toUpperCase();
            JsonObject h = o("beacon_id", id, "profile_stage", "TEMPLATE", "city", str(r.city, "subdomain_name"),
                    "balance", 0.0, "escrow", 0.0, "beacon_enabled", true, "profile_enabled", true, "exited", false,
                    "is_seller", false, "is_development", false, "battery_life", 100, "virtual", true,
                    "organization_id", r.user.get("organization_id"), "skill_ids", new JsonArray());
            intake(s, r, h);
            return v.holder(s.insert("holders", h), r.user);
        });
        // Updates: {"bio_only":true,"description"}, the multipart unexit_holder=true, or the intake form.
        srv.on("PUT", "/api/v2/homelesses/{beacon_id}", r -> {
            JsonObject h = s.holder(r.p("beacon_id"));
            if ("true".equals(r.f("bio_only"))) {
                if (blank(r.f("description"))) throw new Fail(400, "Description can't be blank");
                h.addProperty("description", r.f("description"));
            } else if ("true".equals(r.f("unexit_holder"))) {
                h.addProperty("exited", false);
                h.addProperty("profile_stage", "LIVE");
            } else {
                intake(s, r, h);
            }
            h.addProperty("updated_at", Store.now());
            return v.holder(h, r.user);
        });
        srv.on("GET", "/api/v2/homelesses/{beacon_id}/timeline", r -> timeline(s, v, s.holder(r.p("beacon_id")), r.user));
        srv.on("GET", "/api/v2/homelesses/{beacon_id}/encouragements", r -> {
            int hid = num(s.holder(r.p("beacon_id")), "id");
            return o("encouragements", arr(Store.newestFirst(s.where("encouragements", e -> num(e, "homeless_id") == hid
                    && !bool(e, "hidden"))).stream().map(e -> v.encouragement(e, r.user, true)).collect(Collectors.toList())));
        });
        srv.on("POST", "/api/v2/homelesses/{beacon_id}/encouragements", r -> {
            JsonObject h = s.holder(r.p("beacon_id"));
            JsonObject e = encourage(s, r, h, r.f("message"), "true".equals(r.f("credit_user")), -1);
            return o("encouragement", v.encouragement(e, r.user, true), "encouragements",
                    arr(s.where("encouragements", x -> num(x, "homeless_id") == num(h, "id"))
                            .stream().map(x -> v.encouragement(x, r.user, false)).collect(Collectors.toList())));
        });
        // Marks a message read (or hidden): the body's fields are set on it.
        srv.on("PUT", "/api/v2/homelesses/{beacon_id}/encouragements/{id}", r -> {
            JsonObject h = s.holder(r.p("beacon_id"));
            JsonObject e = s.need("encouragements", r.pi("id"));
            if (num(e, "homeless_id") != num(h, "id")) throw new Fail(404, "No such message for this holder");
            for (String k : new String[]{"read", "hidden"}) if (r.f(k) != null) e.addProperty(k, "true".equals(r.f(k)));
            e.addProperty("updated_at", Store.nowMillis());
            return o("encouragement", v.encouragement(e, r.user, true));
        });
        srv.on("POST", "/api/v3/need_encouragements", r -> {
            JsonObject in = r.o("need_encouragement");
            JsonObject n = s.need("needs", num(in, "need_id"));
            JsonObject h = s.need("holders", num(n, "homeless_id"));
            JsonObject e = encourage(s, r, h, str(in, "message"), bool(in, "should_credit_sender"), num(n, "id"));
            return o("encouragement", v.encouragement(e, r.user, true), "encouragements", arr(List.of()));
        });
        srv.on("POST", "/api/v2/encouragement_replies", r -> {
            JsonObject e = s.need("encouragements", num(r.json, "encouragement_id"));
            String msg = r.f("encouragement_reply[message]");
            if (blank(msg)) throw new Fail(400, "Message can't be blank");
            String now = Store.nowMillis();
            JsonObject reply = s.insert("encouragement_replies", o("encouragement_id", num(e, "id"), "message", msg,
                    "user_id", num(r.user, "id"), "sender_id", num(r.user, "id"), "homeless_id", num(e, "homeless_id"),
                    "read", false, "should_credit_user", true, "created_at", now, "updated_at", now));
            e.addProperty("read", true);
            return o("encouragement_reply", v.encouragement(reply, r.user, true));
        });
        srv.on("GET", "/api/v2/encouragement_replies/{id}", r ->
                o("encouragement_reply", v.encouragement(s.need("encouragement_replies", r.pi("id")), r.user, true)));
        // enable / disable the holder's beacon and profile.
        srv.on("PUT", "/api/v2/homelesses/{beacon_id}/{state}", r -> {
            JsonObject h = s.holder(r.p("beacon_id"));
            boolean on = "enable".equals(r.p("state"));
            if (!on && !"disable".equals(r.p("state"))) throw new Fail(404, "Unknown state " + r.p("state"));
            h.addProperty("beacon_enabled", on);
            h.addProperty("profile_enabled", on);
            if (on && "EXITED".equals(str(h, "profile_stage"))) h.addProperty("profile_stage", "LIVE");
            if (on) h.addProperty("exited", false);
            h.addProperty("updated_at", Store.now());
            return v.holder(h, r.user);
        });
        // Follow (FollowBeaconHolderResponse / SuccessResponse) and unfollow.
        srv.on("POST", "/api/v2/homelesses/{beacon_id}/subscriptions", r -> {
            JsonObject h = s.holder(r.p("beacon_id"));
            JsonObject f = follow(s, r, h);
            boolean isNew = f == null;
            if (isNew) s.insert("follows", o("user_id", num(r.user, "id"), "homeless_id", num(h, "id")));
            return o("ok", true, "success", true, "status", "following", "errors", "",
                    "message", (isNew ? "You now follow " : "You already follow ") + str(h, "name"));
        });
        srv.on("DELETE", "/api/v2/homelesses/{beacon_id}/subscriptions", r -> {
            JsonObject f = follow(s, r, s.holder(r.p("beacon_id")));
            if (f == null) throw new Fail(404, "You don't follow this holder");
            s.delete("follows", num(f, "id"));
            return o("success", true);
        });
        srv.on("GET", "/api/v2/users/{user_id}/holders_followed", r -> {
            int uid = num(UserRoutes.self(r, r.pi("user_id")), "id");
            boolean recent = "true".equals(r.q("include_most_recent"));
            return o("holders_followed", arr(Store.newestFirst(s.where("follows", f -> num(f, "user_id") == uid)).stream()
                    .map(f -> followed(s, v, s.get("holders", num(f, "homeless_id")), r.user, recent)).collect(Collectors.toList())));
        });
        srv.on("GET", "/api/v3/samaritan_members/{user_id}", r -> o("samaritan_member", member(s, v, s.holder(r.p("user_id")))));
        // Moves a holder from an old beacon to a new one (query becon_id, sic).
        srv.on("PUT", "/api/v2/beacons/{id}", r -> {
            JsonObject h = s.holder(r.p("id"));
            String to = r.q("becon_id");
            if (blank(to)) throw new Fail(400, "New beacon id can't be blank");
            JsonObject other = s.first("holders", x -> to.equals(str(x, "beacon_id")) && x != h);
            // A TEMPLATE profile is an unassigned beacon's blank one: the moved holder takes its place.
            if (other != null && !"TEMPLATE".equals(str(other, "profile_stage")))
                throw new Fail(400, "Beacon " + to + " already belongs to another holder");
            if (other != null) s.delete("holders", num(other, "id"));
            String from = str(h, "beacon_id");
            h.addProperty("beacon_id", to);
            h.addProperty("updated_at", Store.now());
            return o("id", num(h, "id"), "beacon_id", to, "old_beacon_id", from, "homeless_id", num(h, "id"),
                    "success", true, "beacon_holder", v.holder(h, r.user));
        });

        // Chat rooms: one per holder the user has written to; messages are the user's
        // encouragements to the holder and the replies to them.
        srv.on("GET", "/api/v3/encouragement_chat_rooms", r -> {
            Map<Integer, JsonObject> last = new LinkedHashMap<>();
            for (JsonObject m : chat(s, r.user, -1)) last.put(num(m, "chat_holder"), m);
            List<JsonObject> rooms = new ArrayList<>();
            last.forEach((hid, m) -> rooms.add(o("recipient", recipient(s.get("holders", hid)), "last_message", message(m))));
            rooms.sort((a, b) -> text(b.getAsJsonObject("last_message"), "date")
                    .compareTo(text(a.getAsJsonObject("last_message"), "date")));
            int per = r.perPage(20);
            return o("page", r.page(), "per_page", per, "encouragement_chat_rooms", arr(Store.page(rooms, r.page(), per)));
        });
        srv.on("GET", "/api/v3/encouragement_chat_rooms/{id}", r -> {
            JsonObject h = s.need("holders", r.pi("id"));
            return o("encouragement_chat_room", o("recipient", recipient(h), "messages",
                    arr(chat(s, r.user, num(h, "id")).stream().map(HolderRoutes::message).collect(Collectors.toList()))));
        });

        // Sightings: a proximity event per beacon seen; the Volley calls read and update it.
        srv.on("POST", "/api/v2/users/{user_id}/proximity_events", r -> {
            UserRoutes.self(r, r.pi("user_id"));
            JsonObject in = r.o("proximity_event");
            JsonObject h = s.need("holders", num(in, "beacon_holder_id"));
            JsonObject e = in.deepCopy();
            e.addProperty("user_id", num(r.user, "id"));
            e.remove("id");
            if (r.o("beacon_holder").has("battery_life")) h.add("battery_life", r.o("beacon_holder").get("battery_life"));
            e.addProperty("last_seen", Store.now());
            return o("proximity_event", v.proximityEvent(s.insert("proximity_events", e)));
        });
        srv.on("GET", "/api/v2/users/{user_id}/proximity_events", r -> {
            int uid = num(UserRoutes.self(r, r.pi("user_id")), "id");
            List<JsonObject> mine = Store.newestFirst(s.where("proximity_events", e -> num(e, "user_id") == uid));
            return o("proximity_event", mine.isEmpty() ? null : v.proximityEvent(mine.get(0)), "unique_holders_sighted",
                    mine.stream().map(e -> num(e, "beacon_holder_id")).distinct().count());
        });
        srv.on("GET", "/api/v2/users/{user_id}/sightings", r -> {
            int uid = num(UserRoutes.self(r, r.pi("user_id")), "id");
            Map<Integer, JsonObject> latest = new LinkedHashMap<>();
            for (JsonObject e : Store.newestFirst(s.where("proximity_events", e -> num(e, "user_id") == uid)))
                latest.putIfAbsent(num(e, "beacon_holder_id"), e);
            List<JsonObject> out = new ArrayList<>();
            latest.forEach((hid, e) -> {
                JsonObject h = s.get("holders", hid);
                if (h != null) out.add(o("beacon_id", str(h, "beacon_id"), "beacon_holder", v.holder(h, r.user),
                        "last_seen", str(e, "last_seen")));
            });
            return o("page", r.page(), "sightings", arr(Store.page(out, r.page(), 20)));
        });
        srv.on("GET", "/api/v2/user/{user_id}/proximity_events/{id}", r -> o("proximity_event", v.proximityEvent(event(s, r))));
        srv.on("PUT", "/api/v2/user/{user_id}/proximity_events/{id}", r -> {
            JsonObject e = event(s, r);
            r.o("proximity_event").entrySet().forEach(x -> {
                if (!x.getKey().equals("user_id") && !x.getKey().equals("beacon_holder_id")) e.add(x.getKey(), x.getValue());
            });
            e.addProperty("last_seen", Store.now());
            JsonObject h = s.get("holders", num(e, "beacon_holder_id"));
            if (h != null && r.o("beacon_holder").has("battery_life")) h.add("battery_life", r.o("beacon_holder").get("battery_life"));
            return o("proximity_event", v.proximityEvent(e));
        });
        srv.on("POST", "/api/v2/user/{user_id}/proximity_events/{id}/dismiss", r -> {
            JsonObject e = event(s, r);
            e.addProperty("dismissed", true);
            return o("proximity_event", v.proximityEvent(e));
        });
        srv.on("POST", "/api/v2/user/{user_id}/proximity_events/{id}/open_profile", r -> {
            JsonObject e = event(s, r);
            e.addProperty("profile_opened", true);
            return o("proximity_event", v.proximityEvent(e));
        });
    }

    /** The request city's holders whose stage is one of those given (all stages when none). */
    private static List<JsonObject> cityHolders(Store s, Req r, List<String> stages) {
        String city = str(r.city, "subdomain_name");
        return s.where("holders", h -> city.equals(text(h, "city"))
                && (stages.isEmpty() || stages.contains(str(h, "profile_stage"))));
    }

    /** Applies the intake form (homeless[...] parts and the photo); a TEMPLATE holder goes to review. */
    private static void intake(Store s, Req r, JsonObject h) {
        String name = r.f("homeless[name]");
        if (blank(name) && blank(str(h, "name"))) throw new Fail(400, "Name can't be blank");
        for (String k : new String[]{"name", "description", "date_of_birth", "email", "phone", "age", "icebreaker", "handle"})
            if (r.f("homeless[" + k + "]") != null) h.addProperty(k, r.f("homeless[" + k + "]"));
        if (r.f("homeless[photo_is_hidden]") != null) h.addProperty("photo_is_hidden", "true".equals(r.f("homeless[photo_is_hidden]")));
        JsonObject by = new JsonObject();
        for (String k : new String[]{"name", "email", "cellPhone"})
            if (r.f("homeless[interviewed_by][" + k + "]") != null) by.addProperty(k, r.f("homeless[interviewed_by][" + k + "]"));
        if (by.size() > 0) h.add("interviewed_by", by);
        if (blank(str(h, "handle"))) h.addProperty("handle", text(h, "name").toLowerCase().replaceAll("[^a-z0-9]", ""));
        JsonArray skills = new JsonArray();
        for (String id : r.fs("[skill_ids][]")) skills.add(num(s.need("skills", Req.number("skill id", id)), "id"));
        for (String n : r.fs("[skill_attributes][name]")) {
            if (blank(n)) continue;
            JsonObject sk = s.first("skills", x -> n.trim().equalsIgnoreCase(str(x, "name")));
            if (sk == null) sk = s.insert("skills", o("name", n.trim()));
            if (!skills.contains(new JsonPrimitive(num(sk, "id")))) skills.add(num(sk, "id"));
        }
        if (!r.fs("[skill_ids][]").isEmpty() || !r.fs("[skill_attributes][name]").isEmpty()) h.add("skill_ids", skills);
        BackendServer.Part photo = r.files.get("homeless[photo]");
        if (photo != null) {
            String path = "/files/photos/" + Store.token().substring(0, 8) + ".jpeg";
            s.files.put(path, new BackendServer.Raw(photo.bytes, photo.type.contains("*") ? "image/jpeg" : photo.type));
            h.addProperty("photo", r.base() + path);
            h.addProperty("notification_photo", r.base() + path);
            h.addProperty("mobile_photo", r.base() + path);
        }
        if ("TEMPLATE".equals(str(h, "profile_stage")) || "DRAFT".equals(str(h, "profile_stage"))) {
            h.addProperty("profile_stage", "NEEDS_REVIEW");
            h.addProperty("homeless_since", LocalDate.now().toString());
            if (h.get("organization_id") == null || h.get("organization_id").isJsonNull()) h.add("organization_id", r.user.get("organization_id"));
        }
    }

    private static JsonObject encourage(Store s, Req r, JsonObject h, String msg, boolean credit, int needId) {
        if (blank(msg)) throw new Fail(400, "Message can't be blank");
        String now = Store.nowMillis();
        JsonObject e = o("homeless_id", num(h, "id"), "user_id", num(r.user, "id"), "sender_id", num(r.user, "id"),
                "message", msg, "read", false, "hidden", false, "should_credit_user", credit, "created_at", now, "updated_at", now);
        if (needId > 0) e.addProperty("need_id", needId);
        return s.insert("encouragements", e);
    }

    private static JsonObject follow(Store s, Req r, JsonObject h) {
        return s.first("follows", f -> num(f, "homeless_id") == num(h, "id") && num(f, "user_id") == num(r.user, "id"));
    }

    /** FollowedHolder: the holder's latest payment or touchpoint and latest message or donation. */
    private static JsonObject followed(Store s, Views v, JsonObject h, JsonObject viewer, boolean recent) {
        int hid = num(h, "id");
        JsonObject out = o("id", str(h, "beacon_id"), "live_at", str(h, "created_at"), "birthday", str(h, "date_of_birth"));
        if (!recent) return out;
        List<JsonObject> pays = Store.newestFirst(s.where("payments", p -> num(p, "homeless_id") == hid));
        List<JsonObject> tps = Store.newestFirst(s.where("touchpoints", t -> num(t, "homeless_id") == hid));
        List<JsonObject> encs = Store.newestFirst(s.where("encouragements", e -> num(e, "homeless_id") == hid));
        JsonObject pay = pays.isEmpty() ? null : pays.get(0), tp = tps.isEmpty() ? null : tps.get(0);
        boolean payLatest = pay != null && (tp == null || str(pay, "created_at").compareTo(str(tp, "created_at")) >= 0);
        if (pay != null || tp != null) {
            JsonObject u = s.get("users", num(payLatest ? pay : tp, "user_id"));
            out.add("most_recent_transaction", o("name", payLatest ? str(pay, "kind") : "touchpoint",
                    "transaction_user", o("id", num(u, "id"), "name", Views.name(u)),
                    "payment", payLatest ? v.payment(pay, viewer) : null, "touchpoint", payLatest ? null : v.touchpoint(tp, viewer)));
        }
        JsonObject donation = pays.stream().filter(p -> "donation".equals(str(p, "kind"))).findFirst().orElse(null);
        if (donation != null || !encs.isEmpty()) out.add("most_recent_message_or_donation", o(
                "donation", donation == null ? null : v.payment(donation, viewer),
                "message", encs.isEmpty() ? null : v.encouragement(encs.get(0), viewer, true)));
        return out;
    }

    /** UserHolder.SamaritanMember: the holder with skills, organization, touchpoints and followers. */
    private static JsonObject member(Store s, Views v, JsonObject h) {
        int hid = num(h, "id");
        JsonObject out = v.holder(h, null);
        out.remove("skills");
        JsonArray tps = new JsonArray();
        for (JsonObject t : Store.newestFirst(s.where("touchpoints", t -> num(t, "homeless_id") == hid))) {
            JsonObject by = s.get("users", num(t, "user_id"));
            JsonArray answers = new JsonArray();
            if (t.has("answers")) for (var a : t.getAsJsonArray("answers")) {
                JsonObject q = s.get("touchpoint_questions", num(a.getAsJsonObject(), "touchpoint_question_id"));
                answers.add(o("id", num(a.getAsJsonObject(), "id"), "answer", str(a.getAsJsonObject(), "answer"),
                        "context", str(a.getAsJsonObject(), "context"), "question", o("id", num(q, "id"), "question", str(q, "question"))));
            }
            tps.add(o("id", num(t, "id"), "description", str(t, "description"), "public", bool(t, "public"), "score", 0,
                    "created_at", str(t, "created_at"), "counselor", o("email", str(by, "email")), "answers", answers,
                    "homeless", o("id", hid, "beacon_id", str(h, "beacon_id"), "name", str(h, "name"))));
        }
        out.addProperty("birthday", str(h, "date_of_birth"));
        out.add("relations", o("skills", arr(v.skills(h).stream().map(k -> str(k, "name")).collect(Collectors.toList())),
                "organization", out.get("organization"), "touchpoints", tps, "walkers", new JsonArray(),
                "followers", arr(s.where("follows", f -> num(f, "homeless_id") == hid).stream().map(f -> s.get("users", num(f, "user_id")))
                        .map(u -> o("id", num(u, "id"), "name", Views.name(u), "email", str(u, "email"))).collect(Collectors.toList()))));
        return out;
    }

    /**
     * TimelineWrapper {"timeline": [TimelineItem]}: the holder's donations, redemptions and
     * touchpoints, newest first; each item is the payment's or touchpoint's own JSON with
     * event_type, created_at and history_label beside it.
     */
    private static JsonObject timeline(Store s, Views v, JsonObject h, JsonObject viewer) {
        int hid = num(h, "id");
        List<JsonObject> items = new ArrayList<>();
        for (JsonObject p : s.where("payments", p -> num(p, "homeless_id") == hid)) {
            JsonObject item = v.payment(p, viewer);
            boolean donation = "donation".equals(str(p, "kind"));
            item.addProperty("event_type", donation ? "donation" : "redemption");
            item.addProperty("history_label", donation ? "" : String.format("Redeemed $%.2f at %s", Store.dbl(p, "amount"),
                    str(p, "merchant_name")));
            items.add(item);
        }
        for (JsonObject t : s.where("touchpoints", t -> num(t, "homeless_id") == hid)) {
            JsonObject item = v.touchpoint(t, viewer);
            item.addProperty("event_type", "touchpoint");
            item.addProperty("history_label", "Life care visit" + (blank(str(item, "organizationName")) ? "" : " with " + str(item, "organizationName")));
            items.add(item);
        }
        items.sort((a, b) -> text(b, "created_at").compareTo(text(a, "created_at")));
        return o("timeline", arr(items));
    }

    /** The user's messages to holders (one holder, or all when -1) and the replies, oldest first. */
    private static List<JsonObject> chat(Store s, JsonObject user, int holderId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject e : s.where("encouragements", e -> num(e, "user_id") == num(user, "id")
                && (holderId < 0 || num(e, "homeless_id") == holderId))) {
            JsonObject m = e.deepCopy();
            m.addProperty("chat_holder", num(e, "homeless_id"));
            m.addProperty("kind", "Encouragement");
            out.add(m);
            for (JsonObject rep : s.where("encouragement_replies", x -> num(x, "encouragement_id") == num(e, "id"))) {
                JsonObject rm = rep.deepCopy();
                rm.addProperty("chat_holder", num(e, "homeless_id"));
                rm.addProperty("kind", "EncouragementReply");
                rm.addProperty("recipient_user", num(user, "id"));
                out.add(rm);
            }
        }
        out.sort((a, b) -> text(a, "created_at").compareTo(text(b, "created_at")));
        return out;
    }

    /** ChatRoomMessage: the user's message to the holder, or the holder's reply to the user. */
    private static JsonObject message(JsonObject m) {
        boolean reply = "EncouragementReply".equals(str(m, "kind"));
        return o("id", num(m, "id"), "type", str(m, "kind"), "message", str(m, "message"), "read", bool(m, "read"),
                "should_credit_sender", bool(m, "should_credit_user"),
                "sender_id", reply ? num(m, "chat_holder") : num(m, "user_id"), "sender_type", reply ? "Homeless" : "User",
                "recipient_id", reply ? num(m, "recipient_user") : num(m, "chat_holder"), "recipient_type", reply ? "User" : "Homeless",
                "date", str(m, "created_at"));
    }

    /** ChatRoomRecipient for a holder. */
    private static JsonObject recipient(JsonObject h) {
        return o("id", num(h, "id"), "beacon_id", str(h, "beacon_id"), "name", str(h, "name"), "type", "Homeless",
                "photo", str(h, "photo"), "notification_photo", str(h, "photo"), "mobile_photo", str(h, "photo"));
    }

    /** A proximity event of the user the path names (the signed-in one). */
    private static JsonObject event(Store s, Req r) {
        UserRoutes.self(r, r.pi("user_id"));
        JsonObject e = s.need("proximity_events", r.pi("id"));
        if (num(e, "user_id") != num(r.user, "id")) throw new Fail(404, "No such proximity event");
        return e;
    }
}
