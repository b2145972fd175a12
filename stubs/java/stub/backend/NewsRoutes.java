/*
 * Stand-in backend (see BackendServer): the news endpoints. News items, their menu levels and chains
 * come from stubs/data/news.json (media named there are served from the data folder); favourites and
 * pins are kept per user in memory.
 */
package stub.backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

public final class NewsRoutes {
    /** News items by newsId, in the order of the data file. */
    public static final Map<String, JSONObject> NEWS = new LinkedHashMap<>();
    static final Map<String, JSONArray> CHAINS = new LinkedHashMap<>();
    /** Favourites by favoriteId: {uid, target, type, addDate}. */
    public static final Map<String, JSONObject> FAVOURITES = new LinkedHashMap<>();
    /** Pins by dingId: {uid, newsId, dingDate}. */
    static final Map<String, JSONObject> PINS = new LinkedHashMap<>();
    private static final AtomicInteger IDS = new AtomicInteger(100);
    static int pageSize;

    private NewsRoutes() {
    }

    static void register() throws Exception {
        File file = new File(BackendServer.dataDir(), "news.json");
        JSONObject data = JSONObject.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        pageSize = data.getIntValue("pageSize");
        JSONArray news = data.getJSONArray("news");
        for (int i = 0; i < news.size(); i++) {
            NEWS.put(news.getJSONObject(i).getString("newsId"), news.getJSONObject(i));
        }
        JSONArray chains = data.getJSONArray("chains");
        for (int i = 0; i < chains.size(); i++) {
            CHAINS.put(chains.getJSONObject(i).getString("newsChainId"), chains.getJSONObject(i).getJSONArray("news"));
        }
        // news/10028: the next news to read after the one given (the first when none or unknown)
        BackendServer.route("/app/news/10028", r -> {
            List<JSONObject> all = sorted(n -> true, false);
            String last = r.params().getString("newsId");
            int from = 0;
            for (int i = 0; i < all.size(); i++) {
                if (all.get(i).getString("newsId").equals(last)) {
                    from = i + 1;
                }
            }
            JSONObject next = new JSONObject();
            next.put("newsId", from < all.size() ? all.get(from).getString("newsId") : "");
            next.put("releaseDate", from < all.size() ? all.get(from).getLongValue("releaseDate") : 0L);
            next.put("type", "news");
            return BackendServer.ok(next);
        });
        // news/10016: one news item, or the level of it the chosen menu leads to
        BackendServer.route("/app/news/10016", r -> {
            JSONObject item = NEWS.get(r.params().getString("newsId"));
            return item == null ? gone() : BackendServer.ok(newsInfo(r, item, r.params().getString("levelId"), null, 0));
        });
        // news/10001: the first news of a chain; news/10003: the news at position sort; news/10002: a level
        BackendServer.route("/app/news/10001", r -> chainNews(r, 0));
        BackendServer.route("/app/news/10003", r -> chainNews(r, r.params().getIntValue("sort")));
        BackendServer.route("/app/news/10002", r -> {
            JSONObject item = NEWS.get(r.params().getString("newsId"));
            return item == null ? gone()
                    : BackendServer.ok(newsInfo(r, item, r.params().getString("levelId"), r.params().getString("newsChainId"), 0));
        });
        // news/10017 latest, news/10010 hot, news/10008 the user's pins: pages of releaseDate < endDate
        BackendServer.route("/app/news/10017", r -> page(r, sorted(n -> true, true)));
        BackendServer.route("/app/news/10010", r -> page(r, sorted(n -> n.getIntValue("hot") >= 5, true)));
        BackendServer.route("/app/news/10008", r -> {
            JSONObject user = Store.user(r);
            if (user == null) {
                return Store.needLogin();
            }
            List<JSONObject> items = new ArrayList<>();
            for (Map.Entry<String, JSONObject> pin : PINS.entrySet()) {
                JSONObject item = NEWS.get(pin.getValue().getString("newsId"));
                if (item != null && pin.getValue().getString("uid").equals(user.getString("uid"))) {
                    JSONObject row = popItem(item);
                    row.put("id", pin.getKey());
                    row.put("type", "1");
                    row.put("target", item.getString("newsId"));
                    items.add(row);
                }
            }
            items.sort(Comparator.comparingLong((JSONObject o) -> o.getLongValue("releaseDate")).reversed());
            return page(r, items);
        });
        // news/10012 favourite, news/10014 unfavourite, news/10015 is it a favourite
        BackendServer.route("/app/news/10012", r -> withUser(r, user -> {
            String id = favouriteOf(user, r.params().getString("target"));
            if (id == null) {
                id = "f" + IDS.incrementAndGet();
                JSONObject fav = new JSONObject();
                fav.put("uid", user.getString("uid"));
                fav.put("target", r.params().getString("target"));
                fav.put("type", r.params().getString("type"));
                fav.put("addDate", String.valueOf(System.currentTimeMillis()));
                FAVOURITES.put(id, fav);
            }
            JSONObject params = new JSONObject();
            params.put("favoriteId", id);
            return BackendServer.ok(params);
        }));
        BackendServer.route("/app/news/10014", r -> withUser(r, user -> {
            JSONObject fav = FAVOURITES.get(r.params().getString("favoriteId"));
            if (fav == null || !fav.getString("uid").equals(user.getString("uid"))) {
                return BackendServer.fail("104", "收藏不存在！");
            }
            FAVOURITES.remove(r.params().getString("favoriteId"));
            return BackendServer.ok(null);
        }));
        BackendServer.route("/app/news/10015", r -> withUser(r, user -> {
            String id = favouriteOf(user, r.params().getString("target"));
            JSONObject params = new JSONObject();
            params.put("favorite", id != null);
            params.put("favoriteId", id == null ? "" : id);
            return BackendServer.ok(params);
        }));
        // news/10007 pin, news/10009 unpin
        BackendServer.route("/app/news/10007", r -> withUser(r, user -> {
            JSONObject item = NEWS.get(r.params().getString("newsId"));
            if (item == null) {
                return gone();
            }
            String id = pinOf(user, item.getString("newsId"));
            if (id == null) {
                id = "d" + IDS.incrementAndGet();
                JSONObject pin = new JSONObject();
                pin.put("uid", user.getString("uid"));
                pin.put("newsId", item.getString("newsId"));
                PINS.put(id, pin);
            }
            JSONObject params = new JSONObject();
            params.put("dingId", id);
            return BackendServer.ok(params);
        }));
        BackendServer.route("/app/news/10009", r -> withUser(r, user -> {
            JSONObject pin = PINS.get(r.params().getString("dingId"));
            if (pin == null || !pin.getString("uid").equals(user.getString("uid"))) {
                return BackendServer.fail("105", "钉不存在！");
            }
            PINS.remove(r.params().getString("dingId"));
            return BackendServer.ok(null);
        }));
        // news/10023: the share link of a news item; news/10027: its tags
        BackendServer.route("/app/news/10023", r -> {
            JSONObject item = NEWS.get(r.params().getString("newsId"));
            if (item == null) {
                return gone();
            }
            JSONObject params = new JSONObject();
            params.put("shareUrl", "http://www.newsapp.example/share/" + item.getString("newsId"));
            params.put("title", item.getString("title"));
            return BackendServer.ok(params);
        });
        BackendServer.route("/app/news/10027", r -> {
            // the preview of a chain asks with the chain's id: the tags of its first news
            JSONArray chain = CHAINS.get(r.params().getString("newsId"));
            JSONObject item = NEWS.get(chain != null ? chain.getString(0) : r.params().getString("newsId"));
            if (item == null) {
                return gone();
            }
            JSONObject params = new JSONObject();
            params.put("tags", item.getString("tags"));
            return BackendServer.ok(params);
        });
    }

    private static JSONObject gone() {
        return BackendServer.fail("404", "新闻不存在或已删除！");
    }

    private static JSONObject withUser(BackendServer.Request r, java.util.function.Function<JSONObject, JSONObject> then) {
        JSONObject user = Store.user(r);
        return user == null ? Store.needLogin() : then.apply(user);
    }

    private static String favouriteOf(JSONObject user, String target) {
        for (Map.Entry<String, JSONObject> fav : FAVOURITES.entrySet()) {
            if (fav.getValue().getString("uid").equals(user.getString("uid")) && fav.getValue().getString("target").equals(target)) {
                return fav.getKey();
            }
        }
        return null;
    }

    private static String pinOf(JSONObject user, String newsId) {
        for (Map.Entry<String, JSONObject> pin : PINS.entrySet()) {
            if (pin.getValue().getString("uid").equals(user.getString("uid")) && pin.getValue().getString("newsId").equals(newsId)) {
                return pin.getKey();
            }
        }
        return null;
    }

    private static JSONObject chainNews(BackendServer.Request r, int sort) {
        JSONArray chain = CHAINS.get(r.params().getString("newsChainId"));
        if (chain == null) {
            return gone();
        }
        if (sort >= chain.size()) {
            return BackendServer.fail("106", "没有更多新闻了！");
        }
        JSONObject item = NEWS.get(chain.getString(sort));
        return item == null ? gone() : BackendServer.ok(newsInfo(r, item, "", r.params().getString("newsChainId"), sort));
    }

    /** The NewsInfo of a news item (or of one of its menu levels) as the user sees it. */
    private static JSONObject newsInfo(BackendServer.Request r, JSONObject item, String levelId, String chainId, int sort) {
        JSONObject source = item;
        if (levelId != null && !levelId.isEmpty() && item.getJSONObject("levels") != null
                && item.getJSONObject("levels").containsKey(levelId)) {
            source = item.getJSONObject("levels").getJSONObject(levelId);
        }
        JSONObject info = new JSONObject();
        for (String key : new String[]{"newsId", "interesting", "uninteresting", "newTail", "joinTip", "group", "group2", "ding"}) {
            info.put(key, item.getString(key));
        }
        info.put("levelId", levelId == null ? "" : levelId);
        info.put("newsChainId", chainId == null ? "" : chainId);
        info.put("newsSort", sort);
        info.put("trackingSeq", "t" + IDS.incrementAndGet());
        JSONObject user = Store.user(r);
        String fav = user == null ? null : favouriteOf(user, item.getString("newsId"));
        String pin = user == null ? null : pinOf(user, item.getString("newsId"));
        info.put("favoriteId", fav == null ? "" : fav);
        info.put("dingId", pin == null ? "" : pin);
        JSONArray msgs = new JSONArray();
        JSONArray given = source.getJSONArray("msg");
        for (int i = 0; i < given.size(); i++) {
            JSONObject msg = (JSONObject) given.getJSONObject(i).clone();
            msg.put("newsId", item.getString("newsId"));
            msg.put("id", item.getString("newsId") + "-" + i);
            for (String key : new String[]{"url", "thumbnailUrl"}) {
                if (msg.getString(key) != null) {
                    msg.put(key, BackendServer.fileUrl(msg.getString(key)));
                }
            }
            msgs.add(msg);
        }
        info.put("msg", msgs);
        info.put("menu", source.getJSONArray("menu"));
        return info;
    }

    private static List<JSONObject> sorted(Predicate<JSONObject> which, boolean newestFirst) {
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject item : NEWS.values()) {
            if (which.test(item)) {
                items.add(newestFirst ? popItem(item) : item);
            }
        }
        Comparator<JSONObject> byDate = Comparator.comparingLong(o -> o.getLongValue("releaseDate"));
        items.sort(newestFirst ? byDate.reversed() : byDate);
        return items;
    }

    private static JSONObject popItem(JSONObject item) {
        JSONObject row = new JSONObject();
        row.put("id", item.getString("newsId"));
        row.put("type", "news");
        row.put("title", item.getString("title"));
        row.put("url", "http://www.newsapp.example/news/" + item.getString("newsId"));
        row.put("releaseDate", String.valueOf(item.getLongValue("releaseDate")));
        return row;
    }

    /** One page of items newest first: those released before endDate ("" = from the newest). */
    private static JSONObject page(BackendServer.Request r, List<JSONObject> items) {
        String endDate = r.params().getString("endDate");
        List<JSONObject> page = new ArrayList<>();
        int skipped = 0;
        for (JSONObject item : items) {
            if (endDate != null && !endDate.isEmpty() && item.getLongValue("releaseDate") >= Long.parseLong(endDate)) {
                skipped++;
            } else if (page.size() < pageSize) {
                page.add(item);
            }
        }
        JSONObject params = new JSONObject();
        params.put("data", page);
        params.put("total", String.valueOf(items.size()));
        params.put("pageSize", pageSize);
        params.put("totalPage", (items.size() + pageSize - 1) / pageSize);
        params.put("pageNo", skipped / pageSize);
        return BackendServer.ok(params);
    }
}
