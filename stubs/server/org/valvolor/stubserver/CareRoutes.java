/*
 * Stand-in for the app's backend, written from the app's own calls: a holder's care record
 * (AchievablesService goals, needs and goal actions, TouchpointService life care visits and
 * SDOH questions, MatchService, DocumentService, TeamsService and the newsfeed lists of
 * NewsfeedService for needs, goal actions and touchpoints).
 */
package org.valvolor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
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

final class CareRoutes {
    private static final List<String> STATUSES = List.of("pending", "completed", "cancelled");

    private CareRoutes() {
    }

    static void register(BackendServer srv) {
        Store s = srv.data();
        Views v = new Views(s);

        // Goals.
        srv.on("POST", "/api/v2/goals", r -> {
            JsonObject in = r.o("goal");
            JsonObject h = s.need("holders", num(in, "homeless_id"));
            if (blank(str(in, "description"))) throw new Fail(400, "Goal description can't be blank");
            return o("goal", v.goal(s.insert("goals", o("homeless_id", num(h, "id"), "description", str(in, "description"),
                    "touchpoint_id", in.get("touchpoint_id"))), r.user));
        });
        srv.on("GET", "/api/v2/goals", r -> {
            int hid = r.qi("homeless_id", -1);
            return o("goals", arr(s.where("goals", g -> num(g, "homeless_id") == hid).stream()
                    .map(g -> v.goal(g, r.user)).collect(Collectors.toList())));
        });

        // Needs.
        srv.on("POST", "/api/v2/needs", r -> {
            JsonObject in = r.o("need");
            JsonObject h = s.need("holders", num(in, "homeless_id"));
            return o("need", v.need(newNeed(s, h, in, null), r.user));
        });
        srv.on("GET", "/api/v2/needs", r -> o("needs", arr(needs(s, r, r.qi("homeless_id", -1), r.q("status"))
                .stream().map(n -> v.need(n, r.user)).collect(Collectors.toList()))));
        srv.on("PUT", "/api/v2/needs/{id}", r -> {
            JsonObject n = s.need("needs", r.pi("id"));
            String status = r.f("need[status]");
            if (!STATUSES.contains(Objects.toString(status, ""))) throw new Fail(400, "Unknown need status " + status);
            n.addProperty("status", status);
            n.addProperty("finished_at", "pending".equals(status) ? null : Store.now());
            n.addProperty("updated_at", Store.now());
            return o("need", v.need(n, r.user));
        });
        // Needs of a holder (needs[homeless_id][]) or the newsfeed's, one page at a time.
        srv.on("GET", "/api/v3/needs", r -> {
            List<JsonObject> list = needs(s, r, r.qi("needs[homeless_id][]", -1), r.q("needs[status]"));
            List<JsonObject> views = Store.newestFirst(list).stream().map(n -> v.need(n, r.user)).collect(Collectors.toList());
            if (r.q("needs[is_fulfilled]") != null) {
                boolean want = "true".equals(r.q("needs[is_fulfilled]"));
                views.removeIf(n -> bool(n, "is_fulfilled") != want);
            }
            int per = r.perPage(Math.max(1, views.size()));
            return o("page", r.page(), "per_page", per, "needs", arr(Store.page(views, r.page(), per)));
        });

        // Goal actions.
        srv.on("POST", "/api/v2/goal_actions", r -> {
            JsonObject g = s.need("goals", num(r.json, "goal_id"));
            return o("goal_action", v.goalAction(newAction(s, g, r.o("goal_action"), null), true, r.user));
        });
        srv.on("PUT", "/api/v2/goal_actions/{id}", r -> o("goal_action", v.goalAction(updateAction(s, r), true, r.user)));
        srv.on("GET", "/api/v3/goal_actions", r -> {
            int hid = r.qi("goal_actions[homeless_id][]", -1);
            List<String> status = r.qs("goal_actions[status]");
            status.addAll(r.qs("goal_actions[status][]"));
            String type = r.q("goal_actions[action_type]");
            String city = str(r.city, "subdomain_name");
            List<JsonObject> list = Store.newestFirst(s.where("goal_actions", a -> (hid < 0 ? inCity(s, a, city) : num(a, "homeless_id") == hid)
                    && (status.isEmpty() || status.contains(str(a, "status"))) && (blank(type) || type.equals(str(a, "action_type")))));
            int per = r.perPage(Math.max(1, list.size()));
            return o("page", r.page(), "per_page", per, "goal_actions", arr(Store.page(list, r.page(), per).stream()
                    .map(a -> v.goalAction(a, true, r.user)).collect(Collectors.toList())));
        });

        // Touchpoints (life care visits).
        srv.on("POST", "/api/v3/touchpoints", r -> o("touchpoint", v.touchpoint(report(s, r), r.user)));
        srv.on("GET", "/api/v3/touchpoints/{id}", r -> o("touchpoint", v.touchpoint(s.need("touchpoints", r.pi("id")), r.user)));
        srv.on("GET", "/api/v3/touchpoints", r -> {
            int hid = r.qi("touchpoints[homeless_id]", -1);
            String city = str(r.city, "subdomain_name");
            List<JsonObject> list = Store.newestFirst(s.where("touchpoints", t -> hid < 0 ? inCity(s, t, city) && bool(t, "public")
                    : num(t, "homeless_id") == hid));
            int per = r.perPage(Math.max(1, list.size()));
            return o("page", r.page(), "per_page", per, "touchpoints", arr(Store.page(list, r.page(), per).stream()
                    .map(t -> v.touchpoint(t, r.user)).collect(Collectors.toList())));
        });
        srv.on("GET", "/nonprofits/homeless/{id}/touchpoints.json", r -> {
            int hid = num(s.need("holders", r.pi("id")), "id");
            return o("touchpoints", arr(Store.newestFirst(s.where("touchpoints", t -> num(t, "homeless_id") == hid))
                    .stream().map(t -> v.touchpoint(t, r.user)).collect(Collectors.toList())));
        });
        srv.on("GET", "/nonprofits/user/{user_id}/touchpoints", r -> {
            int uid = num(UserRoutes.self(r, r.pi("user_id")), "id");
            List<JsonObject> list = Store.newestFirst(s.where("touchpoints", t -> num(t, "user_id") == uid));
            return o("page", r.page(), "touchpoints", arr(Store.page(list, r.page(), 20).stream()
                    .map(t -> v.touchpoint(t, r.user)).collect(Collectors.toList())));
        });
        srv.on("GET", "/api/v3/touchpoint_questions", r -> o("touchpoint_questions", questions(s, v)));
        srv.on("GET", "/nonprofits/touchpoint_questions", r -> o("touchpoint_questions", questions(s, v)));
        srv.on("GET", "/api/v3/determinant_ranks", r -> o("determinant_ranks", arr(s.all("determinant_ranks"))));

        // Matches (grants that match goal stakes).
        srv.on("GET", "/api/v2/matches", r -> o("matches", arr(s.where("matches", m -> bool(m, "active"))
                .stream().map(m -> o("id", num(m, "id"))).collect(Collectors.toList()))));
        srv.on("GET", "/api/v2/matches/{id}", r -> o("match", s.need("matches", r.pi("id"))));

        // Holder documents: multipart upload, list, details, delete; the file is served at file_url.
        srv.on("GET", "/api/v3/holder_documents", r -> {
            int hid = r.qi("holder_documents[homeless_id]", -1);
            return o("holder_documents", arr(Store.newestFirst(s.where("holder_documents", d -> hid < 0 || num(d, "homeless_id") == hid))));
        });
        srv.on("POST", "/api/v3/holder_documents", r -> {
            JsonObject h = s.need("holders", r.fi("holder_document[homeless_id]"));
            BackendServer.Part file = r.files.get("holder_document[file]");
            if (file == null || file.bytes.length == 0) throw new Fail(400, "File can't be blank");
            String name = r.f("holder_document[name]");
            if (blank(name)) throw new Fail(400, "Name can't be blank");
            JsonObject d = s.insert("holder_documents", o("homeless_id", num(h, "id"), "name", name.trim(),
                    "content_type", file.type));
            String path = "/files/holder_documents/" + num(d, "id") + "/" + file.filename.replaceAll("[^A-Za-z0-9._-]", "_");
            s.files.put(path, new BackendServer.Raw(file.bytes, file.type));
            d.addProperty("file_url", r.base() + path);
            d.addProperty("file_path", path);
            return o("holder_document", d);
        });
        srv.on("GET", "/api/v3/holder_documents/{id}", r -> o("holder_document", s.need("holder_documents", r.pi("id"))));
        srv.on("DELETE", "/api/v3/holder_documents/{id}", r -> {
            JsonObject d = s.need("holder_documents", r.pi("id"));
            s.delete("holder_documents", num(d, "id"));
            s.files.remove(str(d, "file_path"));
            return o("holder_document", d);
        });

        // Teams: the holder's organization, its partners, the followers and the team messages.
        srv.on("GET", "/api/v3/holder_teams/{id}", r -> {
            JsonObject h = s.need("holders", r.pi("id"));
            int hid = num(h, "id");
            int orgId = num(h, "organization_id");
            List<JsonObject> staff = s.where("users", u -> orgId > 0 && num(u, "organization_id") == orgId);
            return o("holder_team", o("organization", v.org(orgId), "leader", staff.isEmpty() ? null : v.member(staff.get(0)),
                    "org_members", arr(staff.stream().map(v::member).collect(Collectors.toList())),
                    "cg_members", arr(s.where("follows", f -> num(f, "homeless_id") == hid).stream()
                            .map(f -> v.member(s.get("users", num(f, "user_id")))).collect(Collectors.toList())),
                    "messages", arr(Store.page(rootMessages(s, hid), 1, 3).stream().map(m -> v.teamMessage(m, r.user)).collect(Collectors.toList()))));
        });
        srv.on("GET", "/api/v3/team_messages", r -> {
            int hid = num(s.need("holders", r.qi("homeless_id", -1)), "id");
            int per = r.perPage(10);
            return o("page", r.page(), "per_page", per, "team_messages", arr(Store.page(rootMessages(s, hid), r.page(), per)
                    .stream().map(m -> v.teamMessage(m, r.user)).collect(Collectors.toList())));
        });
        srv.on("POST", "/api/v3/team_messages", r -> {
            JsonObject h = s.need("holders", r.fi("team_message[recipient_id]"));
            String text = r.f("team_message[message]");
            BackendServer.Part image = r.files.get("team_message[image_attachment]");
            if (blank(text) && image == null) throw new Fail(400, "Message can't be blank");
            JsonObject m = o("homeless_id", num(h, "id"), "user_id", num(r.user, "id"), "message", text == null ? "" : text,
                    "liked_by", new JsonArray());
            if (!blank(r.f("team_message[root_message_id]"))) {
                JsonObject parent = s.need("team_messages", r.fi("team_message[root_message_id]"));
                m.addProperty("root_message_id", num(parent, "id"));
            }
            if (image != null) {
                String path = "/files/team_images/" + Store.token().substring(0, 8) + ".jpeg";
                s.files.put(path, new BackendServer.Raw(image.bytes, "image/jpeg"));
                m.addProperty("image_attachment", r.base() + path);
            }
            return o("team_message", v.teamMessage(s.insert("team_messages", m), r.user));
        });
        // Toggles the user's like.
        srv.on("POST", "/api/v3/team_messages/{id}/like", r -> {
            JsonObject m = s.need("team_messages", r.pi("id"));
            JsonArray likes = m.getAsJsonArray("liked_by");
            JsonElement me = Store.json(num(r.user, "id"));
            if (!likes.remove(me)) likes.add(me);
            return o("team_message", v.teamMessage(m, r.user));
        });
        srv.on("GET", "/api/v3/holder_team_favors/{id}", r -> {
            int hid = num(s.need("holders", r.pi("id")), "id");
            List<JsonObject> needs = s.where("needs", n -> num(n, "homeless_id") == hid && "pending".equals(str(n, "status")))
                    .stream().map(n -> v.need(n, r.user)).filter(n -> !bool(n, "is_fulfilled")).collect(Collectors.toList());
            List<JsonObject> stakes = s.where("goal_actions", a -> num(a, "homeless_id") == hid && "pending".equals(str(a, "status"))
                    && bool(a, "can_have_payments")).stream().map(a -> v.goalAction(a, true, r.user)).collect(Collectors.toList());
            return o("holder_team_favor", o("should_return_favor", !needs.isEmpty() || !stakes.isEmpty(),
                    "suggested_favor", o("unfulfilled_needs", arr(needs), "goal_stakes", arr(stakes))));
        });
    }

    private static JsonArray list(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }

    private static boolean inCity(Store s, JsonObject row, String city) {
        JsonObject h = s.get("holders", num(row, "homeless_id"));
        return h != null && city.equals(text(h, "city"));
    }

    /** A holder's needs (or the city's when no holder is given) in the status asked. */
    private static List<JsonObject> needs(Store s, Req r, int hid, String status) {
        String city = str(r.city, "subdomain_name");
        return s.where("needs", n -> (hid < 0 ? inCity(s, n, city) : num(n, "homeless_id") == hid)
                && (blank(status) || status.equals(str(n, "status"))));
    }

    private static JsonArray questions(Store s, Views v) {
        List<JsonObject> qs = s.all("touchpoint_questions");
        qs.sort((a, b) -> num(a, "z_index") - num(b, "z_index"));
        return arr(qs.stream().map(v::question).collect(Collectors.toList()));
    }

    private static List<JsonObject> rootMessages(Store s, int hid) {
        return Store.newestFirst(s.where("team_messages", m -> num(m, "homeless_id") == hid && num(m, "root_message_id") < 0));
    }

    private static JsonObject newNeed(Store s, JsonObject h, JsonObject in, Integer touchpointId) {
        if (blank(str(in, "description"))) throw new Fail(400, "Need description can't be blank");
        if (dbl(in, "amount") < 0) throw new Fail(400, "Need amount can't be negative");
        return s.insert("needs", o("homeless_id", num(h, "id"), "description", str(in, "description"),
                "amount", dbl(in, "amount"), "status", "pending", "touchpoint_id", touchpointId, "finished_at", null));
    }

    private static JsonObject newAction(Store s, JsonObject goal, JsonObject in, Integer touchpointId) {
        if (blank(str(in, "description"))) throw new Fail(400, "Action description can't be blank");
        double stake = dbl(in, "stake_match_amount");
        boolean rewardable = !in.has("rewardable") || bool(in, "rewardable");
        return s.insert("goal_actions", o("goal_id", num(goal, "id"), "homeless_id", num(goal, "homeless_id"),
                "description", str(in, "description"), "status", "pending", "action_type", "one_time",
                "can_have_payments", rewardable && !(in.has("can_have_payments") && !bool(in, "can_have_payments")),
                "stake_match_amount", stake, "match_value", stake, "rewardable", rewardable,
                "touchpoint_id", touchpointId, "finished_at", null));
    }

    /**
     * Sets the fields the app sends on a goal action (status, description, stake, whether it takes
     * payments). Completing it settles its pending payments into donations to the holder;
     * cancelling it releases them.
     */
    private static JsonObject updateAction(Store s, Req r) {
        JsonObject a = s.need("goal_actions", r.pi("id"));
        JsonObject in = r.o("goal_action");
        if (in.has("description")) {
            if (blank(str(in, "description"))) throw new Fail(400, "Action description can't be blank");
            a.addProperty("description", str(in, "description"));
        }
        if (in.has("stake_match_amount")) {
            if (dbl(in, "stake_match_amount") < 0) throw new Fail(400, "Stake can't be negative");
            a.addProperty("stake_match_amount", dbl(in, "stake_match_amount"));
            a.addProperty("match_value", dbl(in, "stake_match_amount"));
            a.addProperty("can_have_payments", true);
        }
        if (in.has("can_have_payments")) a.addProperty("can_have_payments", bool(in, "can_have_payments"));
        if (in.has("status")) {
            String status = str(in, "status");
            if (!STATUSES.contains(Objects.toString(status, ""))) throw new Fail(400, "Unknown status " + status);
            a.addProperty("status", status);
            a.addProperty("finished_at", "pending".equals(status) ? null : Store.now());
            for (JsonObject p : s.where("pending_payments", p -> num(p, "goal_action_id") == num(a, "id")
                    && "unsettled".equals(str(p, "status")))) {
                if ("completed".equals(status)) MoneyRoutes.settle(s, p, a);
                else if ("cancelled".equals(status)) p.addProperty("status", "cancelled");
            }
        }
        a.addProperty("updated_at", Store.now());
        return a;
    }

    /**
     * A life care visit: stores the touchpoint with its answers, the needs and goals (new ones or
     * existing ids) with their actions (an action the goal already has, pending or completed, is
     * not made again), completes the holder's pending SDOH survey actions (lifecarable) when it
     * answers an SDOH question, and marks the holder checked in.
     */
    private static JsonObject report(Store s, Req r) {
        JsonObject in = r.o("touchpoint");
        JsonObject h = s.need("holders", num(in, "homeless_id"));
        JsonArray answers = new JsonArray();
        JsonElement given = in.get("touchpoint_answers_attributes");
        int answerId = s.all("touchpoints").stream().mapToInt(t -> t.has("answers") ? t.getAsJsonArray("answers").size() : 0).sum();
        if (given != null && given.isJsonArray()) for (JsonElement e : given.getAsJsonArray()) {
            JsonObject a = e.getAsJsonObject();
            int qid = num(a, "touchpoint_question_id");
            if (s.get("touchpoint_questions", qid) == null) throw new Fail(400, "Unknown touchpoint question " + str(a, "touchpoint_question_id"));
            answers.add(o("id", ++answerId, "touchpoint_question_id", qid, "answer", str(a, "answer"), "context", str(a, "context")));
        }
        for (JsonElement e : list(in, "needs")) if (blank(str(e.getAsJsonObject(), "description"))) throw new Fail(400, "Need description can't be blank");
        for (JsonElement e : list(in, "goals")) {
            JsonObject gin = e.getAsJsonObject();
            if (gin.has("id") && num(s.need("goals", num(gin, "id")), "homeless_id") != num(h, "id"))
                throw new Fail(400, "Goal " + num(gin, "id") + " belongs to another holder");
            if (!gin.has("id") && blank(str(gin, "description"))) throw new Fail(400, "Goal description can't be blank");
            for (JsonElement a : list(gin, "actions"))
                if (blank(str(a.getAsJsonObject(), "description"))) throw new Fail(400, "Action description can't be blank");
        }
        JsonObject t = s.insert("touchpoints", o("homeless_id", num(h, "id"), "user_id", num(r.user, "id"),
                "description", blank(str(in, "description")) ? "Life care visit" : str(in, "description"),
                "public", bool(in, "public") || bool(r.json, "should_share"), "is_test", bool(in, "is_test"), "answers", answers,
                "score", answers.size()));
        int tid = num(t, "id");
        for (JsonElement e : list(in, "needs")) newNeed(s, h, e.getAsJsonObject(), tid);
        for (JsonElement e : list(in, "goals")) {
            JsonObject gin = e.getAsJsonObject();
            JsonObject goal = gin.has("id") ? s.need("goals", num(gin, "id"))
                    : s.insert("goals", o("homeless_id", num(h, "id"), "description", str(gin, "description"), "touchpoint_id", tid));
            for (JsonElement ae : list(gin, "actions")) {
                String d = str(ae.getAsJsonObject(), "description");
                JsonObject same = s.first("goal_actions", x -> num(x, "goal_id") == num(goal, "id")
                        && !"cancelled".equals(str(x, "status")) && d.equalsIgnoreCase(str(x, "description")));
                if (same == null) newAction(s, goal, ae.getAsJsonObject(), tid);
            }
        }
        boolean sdoh = false;
        for (JsonElement a : answers) sdoh |= "SOCIAL_DETERMINANT".equals(str(s.get("touchpoint_questions",
                num(a.getAsJsonObject(), "touchpoint_question_id")), "question_type"));
        if (sdoh) for (JsonObject a : s.where("goal_actions", x -> num(x, "homeless_id") == num(h, "id")
                && "lifecarable".equals(str(x, "action_type")) && "pending".equals(str(x, "status")))) {
            a.addProperty("status", "completed");
            a.addProperty("finished_at", Store.now());
            a.addProperty("updated_at", Store.now());
        }
        h.addProperty("last_checkin", Store.now());
        if ("EXITED".equals(str(h, "profile_stage"))) h.addProperty("profile_stage", "LIVE");
        h.addProperty("exited", false);
        return t;
    }
}
