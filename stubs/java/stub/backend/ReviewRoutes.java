/*
 * Stand-in backend (see BackendServer): the review and reading-list endpoints. News waiting for
 * review with the audits made on them, previews, and the day's reading list ("上文") with its
 * background and the day's room (served by ChatRoomRoutes) come from stubs/data/review.json; audits
 * change what the pending and approved lists return.
 */
package stub.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;

public final class ReviewRoutes {
    /** News sent for review by id: {id, type, newsId, title, url, date, result (0 pending, 1 passed, -1 rejected), auditDate}. */
    static final Map<String, JSONObject> AUDITS = new LinkedHashMap<>();
    static final List<JSONObject> PREVIEWS = new ArrayList<>();
    /** The day's reading list and calendar settings: background (a data file), tips, chatRoomId, from, setup, data. */
    public static JSONObject history;
    static int pageSize;

    private ReviewRoutes() {
    }

    static void register() throws Exception {
        File file = new File(BackendServer.dataDir(), "review.json");
        JSONObject data = JSONObject.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        pageSize = data.getIntValue("pageSize");
        for (Object o : data.getJSONArray("audits")) {
            AUDITS.put(((JSONObject) o).getString("id"), (JSONObject) o);
        }
        for (Object o : data.getJSONArray("previews")) {
            PREVIEWS.add((JSONObject) o);
        }
        history = data.getJSONObject("history");
        // news/10018: pending news; news/10020: audited news, latest audit first; news/10021: previews
        BackendServer.route("/app/news/10018", r -> withUser(r, () -> BackendServer.ok(
                page(r, new ArrayList<>(AUDITS.values()), a -> a.getIntValue("result") == 0, a -> a.getLongValue("date")))));
        BackendServer.route("/app/news/10020", r -> withUser(r, () -> BackendServer.ok(
                page(r, new ArrayList<>(AUDITS.values()), a -> a.getIntValue("result") != 0, a -> a.getLongValue("auditDate")))));
        BackendServer.route("/app/news/10021", r -> withUser(r, () -> BackendServer.ok(
                page(r, PREVIEWS, p -> true, p -> p.getLongValue("date")))));
        // news/10019: approve (result 1) or reject (result -1) a pending news
        BackendServer.route("/app/news/10019", r -> withUser(r, () -> {
            JSONObject audit = AUDITS.get(r.params().getString("hisId"));
            String result = r.params().getString("result");
            if (audit == null) {
                return BackendServer.fail("404", "新闻不存在！");
            }
            if (!"1".equals(result) && !"-1".equals(result)) {
                return BackendServer.fail("400", "审批结果错误！");
            }
            synchronized (AUDITS) {
                if (audit.getIntValue("result") != 0) {
                    return BackendServer.fail("409", "该新闻已审批！");
                }
                audit.put("result", Integer.parseInt(result));
                audit.put("auditDate", System.currentTimeMillis());
            }
            return BackendServer.ok(new JSONObject());
        }));
        // news/10026: the day's reading list, its background and the day's room
        BackendServer.route("/app/news/10026", r -> withUser(r, () -> {
            JSONObject reply = new JSONObject();
            reply.putAll(history);
            reply.put("background", BackendServer.fileUrl(history.getString("background")));
            reply.put("releaseDate", today());
            JSONArray items = new JSONArray();
            for (Object o : history.getJSONArray("data")) {
                JSONObject item = (JSONObject) ((JSONObject) o).clone();
                item.put("releaseDate", today());
                items.add(item);
            }
            reply.put("data", items);
            return BackendServer.ok(reply);
        }));
    }

    private interface Answer {
        JSONObject get() throws Exception;
    }

    private static JSONObject withUser(BackendServer.Request r, Answer answer) throws Exception {
        return Store.user(r) == null ? Store.needLogin() : answer.get();
    }

    /** Start of today (local time) in ms. */
    private static long today() {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    /**
     * A NewsPopInfo page of the items that pass the filter, newest (by the given date) first, each
     * with that date as its "date"; endDate (the last date the app holds) asks for the older ones.
     */
    private static JSONObject page(BackendServer.Request r, List<JSONObject> items, Predicate<JSONObject> filter,
                                   ToLongFunction<JSONObject> date) {
        List<JSONObject> all = new ArrayList<>();
        synchronized (AUDITS) {
            for (JSONObject item : items) {
                if (filter.test(item)) {
                    JSONObject copy = (JSONObject) item.clone();
                    copy.put("date", String.valueOf(date.applyAsLong(item)));
                    all.add(copy);
                }
            }
        }
        all.sort(Comparator.comparingLong(date::applyAsLong).reversed());
        String endDate = r.params().getString("endDate");
        int from = 0;
        if (endDate != null && !endDate.isEmpty()) {
            long end = Long.parseLong(endDate);
            while (from < all.size() && Long.parseLong(all.get(from).getString("date")) >= end) {
                from++;
            }
        }
        JSONObject info = new JSONObject();
        info.put("data", new JSONArray(new ArrayList<>(all.subList(from, Math.min(all.size(), from + pageSize)))));
        info.put("total", String.valueOf(all.size()));
        info.put("totalPage", (all.size() + pageSize - 1) / pageSize);
        info.put("pageNo", from / pageSize);
        info.put("pageSize", pageSize);
        return info;
    }
}
