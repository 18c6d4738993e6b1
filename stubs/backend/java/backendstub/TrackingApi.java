// Stand-in for the club's REST backend (not the real server): tracking and diaries (basic body,
// weekly weights, weight calculator, growth diaries and percentiles, symptom diaries, meals) and the
// static tracking tables from the seed.
package backendstub;

import backendstub.BackendServer.ApiError;
import backendstub.BackendServer.Req;
import backendstub.Store.Child;
import backendstub.Store.User;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Registers the tracking routes on BackendServer and answers them from the Store's per-user and
 * per-child maps, plus read-only tables in the seed. Each PUT builds a fresh object from the
 * listed body fields and checks ranges before it upserts. The upsert uses the body's id if that id
 * names a stored entry, otherwise an entry with the same natural key (week, month or date),
 * otherwise a new id from Store.nextId. Meals are first matched on date and sequence instead. List
 * GETs filter by optional query values, sort, and page through Req.page. The weight calculator
 * takes the BMI from the basic body and uses the first seed band whose maxBmi is above it, or the
 * last band. It then interpolates the weight gain linearly. The growth calculator interpolates
 * percentile rows between the seed's months and averages male and female values when the child's
 * gender is null. Both calculators fill their evaluation text from seed templates.
 */
final class TrackingApi {
    private static final String[] BANDS = {"VERYLOW", "LOW", "MEDIAN", "HIGH", "VERYHIGH"};

    private final Store s;

    TrackingApi(Store store) { this.s = store; }

    void register(BackendServer b) {
        b.route("GET", "tracking/basicbody", r -> r.user().basicBody);
        b.route("PUT", "tracking/basicbody", this::putBasicBody);
        b.route("GET", "tracking/babysizes", this::babySize);
        b.route("GET", "tracking/weightcalculator", this::weightCalculator);
        b.route("PUT", "tracking/weeklyweights", this::putWeeklyWeight);
        b.route("GET", "tracking/weeklyweights", this::weeklyWeights);
        b.route("GET", "tracking/weeklyweights/{id}", r -> entry(r.user().weeklyWeights, r.pathLong("id"), "weekly weight"));
        b.route("DELETE", "tracking/weeklyweights/{id}", r -> remove(r.user().weeklyWeights, r.pathLong("id"), "weekly weight"));
        b.route("PUT", "tracking/growth/diaries", this::putGrowthDiary);
        b.route("GET", "tracking/growth/diaries", this::growthDiaries);
        b.route("GET", "tracking/growth/diaries/{id}", r -> entry(childOf(r).growthDiaries, r.pathLong("id"), "growth diary"));
        b.route("DELETE", "tracking/growth/diaries/{id}", r -> remove(childOf(r).growthDiaries, r.pathLong("id"), "growth diary"));
        b.route("GET", "tracking/growth/calculators", this::growthCalculator);
        b.route("GET", "tracking/symptoms/categories", this::symptomCategories);
        b.route("PUT", "tracking/symptoms/diaries", this::putSymptomDiary);
        b.route("GET", "tracking/symptoms/diaries", this::symptomDiaries);
        b.route("GET", "tracking/symptoms/diaries/{id}", r -> entry(symptomDiariesOf(r), r.pathLong("id"), "symptom diary"));
        b.route("DELETE", "tracking/symptoms/diaries/{id}", r -> remove(symptomDiariesOf(r), r.pathLong("id"), "symptom diary"));
        b.route("PUT", "tracking/meals", this::putMeal);
        b.route("GET", "tracking/meals", this::meals);
        b.route("GET", "tracking/meals/summary", this::mealSummaries);
        b.route("GET", "tracking/meals/{id}", r -> entry(childOf(r).meals, r.pathLong("id"), "meal"));
        b.route("DELETE", "tracking/meals/{id}", r -> remove(childOf(r).meals, r.pathLong("id"), "meal"));
        b.route("GET", "tracking/foods/categories", r -> s.seed.path("foodCategories"));
        b.route("GET", "tracking/memories/categories", this::memoryCategories);
    }

    // ---------------------------------------------------------------- shared

    private Child childOf(Req r) {
        Long childId = r.qLong("childId");
        if (childId == null) throw ApiError.badRequest("Missing childId");
        return s.child(r.user(), childId);
    }

    private static ObjectNode entry(Map<Long, ObjectNode> map, long id, String what) {
        ObjectNode n = map.get(id);
        if (n == null) throw ApiError.notFound("No " + what + " " + id);
        return n;
    }

    private static Object remove(Map<Long, ObjectNode> map, long id, String what) {
        if (map.remove(id) == null) throw ApiError.notFound("No " + what + " " + id);
        return BackendServer.VOID;
    }

    /**
     * Upsert: by the id in the body when it names a stored entry, else by the natural key, else new.
     * The app saves an entry moved to another week or day under the id it has just deleted.
     */
    private ObjectNode upsert(Map<Long, ObjectNode> map, ObjectNode incoming, String naturalKey) {
        Long id = Store.longOrNull(incoming, "id");
        ObjectNode existing = id == null ? null : map.get(id);
        if (existing == null && naturalKey != null && incoming.hasNonNull(naturalKey))
            for (ObjectNode e : map.values()) if (e.get(naturalKey).equals(incoming.get(naturalKey))) existing = e;
        long newId = existing == null ? s.nextId() : existing.path("id").asLong();
        if (existing != null) map.remove(newId);
        incoming.put("id", newId);
        map.put(newId, incoming);
        return incoming;
    }

    private static ArrayNode toArray(List<ObjectNode> list) {
        ArrayNode a = Store.M.createArrayNode();
        list.forEach(a::add);
        return a;
    }

    private static String fmt(double d) { return String.format(Locale.forLanguageTag("hu"), "%.1f", d); }

    private String evaluation(String key, Object... kv) {
        String t = s.seed.path("evaluations").path(key).asText();
        for (int i = 0; i < kv.length; i += 2) t = t.replace("{" + kv[i] + "}", String.valueOf(kv[i + 1]));
        return t;
    }

    // ---------------------------------------------------------------- mother: basic body, weekly weights, calculator

    private Object putBasicBody(Req r) {
        JsonNode body = r.json();
        ObjectNode bb = Store.M.createObjectNode();
        Double weight = Store.doubleOrNull(body, "weight"), height = Store.doubleOrNull(body, "height");
        if (weight == null || height == null || weight <= 0 || height <= 0) throw ApiError.badRequest("weight and height are required");
        bb.put("weight", weight).put("height", height).put("twins", body.path("twins").asBoolean(false));
        r.user().basicBody = bb;
        return BackendServer.VOID;
    }

    private Object putWeeklyWeight(Req r) {
        User u = r.user();
        JsonNode body = r.json();
        ObjectNode w = Store.M.createObjectNode();
        w.put("id", Store.longOrNull(body, "id"));
        Double bodyWeight = Store.doubleOrNull(body, "bodyWeight");
        Long week = Store.longOrNull(body, "week");
        if (bodyWeight == null || week == null || week < 1 || week > 42) throw ApiError.badRequest("bodyWeight and week (1-42) are required");
        w.put("bodyWeight", bodyWeight).put("week", week.intValue());
        w.put("beginDate", Store.dateOrNull(body, "beginDate")).put("endDate", Store.dateOrNull(body, "endDate"));
        upsert(u.weeklyWeights, w, "week");
        return BackendServer.VOID;
    }

    private Object weeklyWeights(Req r) {
        Integer week = r.qInt("week");
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode w : r.user().weeklyWeights.values()) if (week == null || w.path("week").asInt() == week) list.add(w);
        list.sort(Comparator.comparingInt(w -> -w.path("week").asInt()));
        return toArray(r.page(list, r.qInt("page"), r.qInt("size")));
    }

    /** Optimal weight range per week from the pre-pregnancy BMI band, plus the user's weekly weights. */
    private Object weightCalculator(Req r) {
        User u = r.user();
        int start = r.qInt("startWeek") == null ? 1 : r.qInt("startWeek");
        int end = r.qInt("endweek") != null ? r.qInt("endweek") : r.qInt("endWeek") == null ? 40 : r.qInt("endWeek");
        ObjectNode result = Store.M.createObjectNode();
        ArrayNode calcs = result.putArray("calculations");
        if (u.basicBody == null) {
            result.put("evaluation", evaluation("weightNoBasicBody"));
            return result;
        }
        double base = u.basicBody.path("weight").asDouble(), h = u.basicBody.path("height").asDouble() / 100.0;
        boolean twins = u.basicBody.path("twins").asBoolean();
        double bmi = base / (h * h);
        JsonNode cfg = s.seed.path("pregnancyWeight"), band = null;
        for (JsonNode b : cfg.path("bands")) if (band == null && bmi < b.path("maxBmi").asDouble()) band = b;
        if (band == null) band = cfg.path("bands").path(cfg.path("bands").size() - 1);
        JsonNode first = cfg.path("firstTrimester");
        int until = first.path("untilWeek").asInt();
        double totalMin = band.path(twins ? "twinsMin" : "totalMin").asDouble(), totalMax = band.path(twins ? "twinsMax" : "totalMax").asDouble();
        Map<Integer, Double> weights = new TreeMap<>();
        u.weeklyWeights.values().forEach(w -> weights.put(w.path("week").asInt(), w.path("bodyWeight").asDouble()));
        double firstMin = first.path("min").asDouble(), firstMax = first.path("max").asDouble();
        Integer lastWeek = null;
        for (int week = start; week <= end; week++) {
            ObjectNode c = calcs.addObject();
            c.put("week", week).put("optimalMinimumWeight", round(base + gain(week, until, firstMin, totalMin)))
                    .put("optimalMaximumWeight", round(base + gain(week, until, firstMax, totalMax))).put("bodyWeight", weights.get(week));
            if (weights.containsKey(week)) lastWeek = week;
        }
        int week = lastWeek != null ? lastWeek : Math.max(start, Math.min(end, currentPregnancyWeek(u, start)));
        double min = round(base + gain(week, until, firstMin, totalMin)), max = round(base + gain(week, until, firstMax, totalMax));
        if (lastWeek == null) {
            result.put("evaluation", evaluation("weightNoData", "week", week, "min", fmt(min), "max", fmt(max)));
        } else {
            double measured = weights.get(week);
            String key = measured < min ? "weightBelow" : measured > max ? "weightAbove" : "weightOk";
            result.put("evaluation", evaluation(key, "week", week, "weight", fmt(measured), "min", fmt(min), "max", fmt(max)));
        }
        return result;
    }

    /** The pregnancy week of the user's (first) expected child, or the fallback when none is expected. */
    private static int currentPregnancyWeek(User u, int fallback) {
        long now = System.currentTimeMillis();
        for (Child c : u.children) if (c.birthDate != null && c.birthDate > now) return Store.stageWeek(c.birthDate, now);
        return fallback;
    }

    /** Gain by a week: linear up to the first-trimester amount, then linear to the total at week 40. */
    private static double gain(int week, int until, double firstTrimester, double total) {
        if (week <= 0) return 0;
        if (week <= until) return firstTrimester * week / until;
        return firstTrimester + (total - firstTrimester) * Math.min(week - until, 40 - until) / (40.0 - until);
    }

    private static double round(double d) { return Math.round(d * 10) / 10.0; }

    /** The app asks with the weeks left until week 40; the table is by pregnancy week. */
    private Object babySize(Req r) {
        Integer left = r.qInt("week");
        if (left == null) throw ApiError.badRequest("Missing week");
        int week = 40 - left;
        JsonNode best = null;
        for (JsonNode b : s.seed.path("babySizes")) if (best == null || b.path("week").asInt() <= week) best = b;
        return Store.pick(best, "name", "imageURL");
    }

    // ---------------------------------------------------------------- child growth

    private Object putGrowthDiary(Req r) {
        Child c = childOf(r);
        JsonNode body = r.json();
        ObjectNode g = Store.M.createObjectNode();
        g.put("id", Store.longOrNull(body, "id"));
        Long month = Store.longOrNull(body, "month");
        if (month == null || month < 0 || month > 72) throw ApiError.badRequest("month (0-72) is required");
        g.put("month", month.intValue()).put("weight", Store.doubleOrNull(body, "weight")).put("height", Store.doubleOrNull(body, "height"))
                .put("headcircum", Store.doubleOrNull(body, "headcircum"));
        upsert(c.growthDiaries, g, "month");
        return BackendServer.VOID;
    }

    private Object growthDiaries(Req r) {
        Child c = childOf(r);
        Integer month = r.qInt("month");
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode g : c.growthDiaries.values()) if (month == null || g.path("month").asInt() == month) list.add(g);
        list.sort(Comparator.comparingInt(g -> -g.path("month").asInt()));
        return toArray(r.page(list, r.qInt("page"), r.qInt("size")));
    }

    /** Percentile bands of the month at hand, interpolated between the seed's key months. */
    private double[] bands(String type, String gender, int month) {
        JsonNode table = s.seed.path("percentiles").path(type);
        if (gender == null) {
            double[] m = bands(type, "MALE", month), f = bands(type, "FEMALE", month);
            for (int i = 0; i < m.length; i++) m[i] = (m[i] + f[i]) / 2;
            return m;
        }
        TreeMap<Integer, JsonNode> rows = new TreeMap<>();
        table.path(gender).fields().forEachRemaining(e -> rows.put(Integer.parseInt(e.getKey()), e.getValue()));
        Map.Entry<Integer, JsonNode> lo = rows.floorEntry(month), hi = rows.ceilingEntry(month);
        if (lo == null) lo = hi;
        if (hi == null) hi = lo;
        double t = Objects.equals(lo.getKey(), hi.getKey()) ? 0 : (month - lo.getKey()) / (double) (hi.getKey() - lo.getKey());
        double[] out = new double[BANDS.length];
        for (int i = 0; i < out.length; i++) out[i] = round2(lo.getValue().path(i).asDouble() + t * (hi.getValue().path(i).asDouble() - lo.getValue().path(i).asDouble()));
        return out;
    }

    private static double round2(double d) { return Math.round(d * 100) / 100.0; }

    private Object growthCalculator(Req r) {
        Child c = childOf(r);
        String type = r.q("type");
        if (type == null || !s.seed.path("percentiles").has(type)) throw ApiError.badRequest("type must be WEIGHT, HEIGHT or HEADCIRCUM");
        String field = type.toLowerCase(Locale.ROOT);
        int start = r.qInt("startMonth") == null ? 0 : r.qInt("startMonth");
        int end = r.qInt("endMonth") == null ? 36 : r.qInt("endMonth");
        JsonNode labels = s.seed.path("percentiles").path("labels");
        ObjectNode result = Store.M.createObjectNode();
        ArrayNode values = result.putArray("values");
        Integer lastMonth = null;
        double lastValue = 0;
        double[] lastBands = null;
        for (int month = start; month <= end; month++) {
            double[] b = bands(type, c.gender, month);
            ObjectNode p = values.addObject();
            p.put("type", type).put("month", month);
            ArrayNode data = p.putArray("values");
            for (int i = 0; i < BANDS.length; i++) data.addObject().put("label", labels.path(i).asInt()).put("value", b[i]).put("type", BANDS[i]);
            Double measured = null;
            for (ObjectNode g : c.growthDiaries.values()) if (g.path("month").asInt() == month && g.hasNonNull(field)) measured = g.path(field).asDouble();
            p.put("growthDiaryValue", measured);
            if (measured != null) { lastMonth = month; lastValue = measured; lastBands = b; }
        }
        if (lastMonth == null) {
            result.putNull("evaluation");
        } else {
            int band = lastValue < lastBands[0] ? 0 : lastValue < lastBands[1] ? 1 : lastValue <= lastBands[3] ? 2 : lastValue <= lastBands[4] ? 3 : 4;
            result.put("evaluation", evaluation(BANDS[band], "month", lastMonth, "value", fmt(lastValue)));
        }
        return result;
    }

    // ---------------------------------------------------------------- symptoms

    private Object symptomCategories(Req r) {
        Integer diaryType = r.qInt("diarytype");
        String type = diaryType == null ? null : diaryType == 0 ? "PARENT" : "CHILD";
        ArrayNode list = Store.M.createArrayNode();
        for (JsonNode c : s.seed.path("symptomCategories"))
            if (type == null || type.equals(c.path("diaryType").asText())) list.add(Store.pick(c, "id", "name", "symptoms"));
        return list;
    }

    private JsonNode symptom(long id) {
        for (JsonNode c : s.seed.path("symptomCategories")) for (JsonNode sy : c.path("symptoms")) if (sy.path("id").asLong() == id) return sy;
        throw ApiError.badRequest("Unknown symptom " + id);
    }

    private Map<Long, ObjectNode> symptomDiariesOf(Req r) {
        return r.qLong("childId") == null ? r.user().symptomDiaries : childOf(r).symptomDiaries;
    }

    private Object putSymptomDiary(Req r) {
        User u = r.user();
        Long childId = r.qLong("childId");
        Map<Long, ObjectNode> map = symptomDiariesOf(r);
        JsonNode body = r.json();
        ObjectNode d = Store.M.createObjectNode();
        d.put("id", Store.longOrNull(body, "id")).put("profileId", u.id).put("childId", childId);
        Long date = Store.dateOrNull(body, "date");
        if (date == null) throw ApiError.badRequest("Missing date");
        d.put("date", date).put("note", Store.text(body, "note"));
        ArrayNode symptoms = d.putArray("symptoms");
        for (JsonNode sy : AccountApi.array(body.path("symptoms"))) symptoms.add(symptom(sy.path("id").asLong()).deepCopy());
        upsert(map, d, "date");
        return BackendServer.VOID;
    }

    private Object symptomDiaries(Req r) {
        Long date = Store.parseDate(r.q("date"), "date");
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode d : symptomDiariesOf(r).values()) if (date == null || d.path("date").asLong() == date) list.add(d);
        list.sort(Comparator.comparingLong(d -> -d.path("date").asLong()));
        return toArray(r.page(list, r.qInt("page"), r.qInt("size")));
    }

    // ---------------------------------------------------------------- meals

    private Object putMeal(Req r) {
        Child c = childOf(r);
        JsonNode body = r.json();
        ObjectNode m = Store.M.createObjectNode();
        m.put("id", Store.longOrNull(body, "id"));
        Long date = Store.dateOrNull(body, "date");
        if (date == null) throw ApiError.badRequest("Missing date");
        Long sequence = Store.longOrNull(body, "sequence");
        m.put("date", date).put("time", Store.dateOrNull(body, "time")).put("sequence", sequence == null ? null : sequence.intValue()).put("note", Store.text(body, "note"));
        ArrayNode feeds = m.putArray("mealFeeds");
        for (JsonNode f : AccountApi.array(body.path("mealFeeds"))) {
            ObjectNode fn = Store.pick(f, "quantity", "unit", "feedType");
            Double quantity = Store.doubleOrNull(f, "quantity");
            if (fn.path("feedType").isNull() || quantity == null) throw ApiError.badRequest("A meal feed needs quantity and feedType");
            feeds.add(fn.put("quantity", quantity));
        }
        ArrayNode foods = m.putArray("mealFoods");
        for (JsonNode f : AccountApi.array(body.path("mealFoods"))) foods.add(food(f.path("id").asLong()));
        if (m.path("id").isNull() && sequence != null)
            for (ObjectNode e : c.meals.values())
                if (e.path("date").asLong() == date && e.path("sequence").asInt() == sequence) m.put("id", e.path("id").asLong());
        return upsert(c.meals, m, null);
    }

    private JsonNode food(long id) {
        for (JsonNode c : s.seed.path("foodCategories")) for (JsonNode f : c.path("food")) if (f.path("id").asLong() == id) return f.deepCopy();
        throw ApiError.badRequest("Unknown food " + id);
    }

    /** With a date: that day's meals by sequence; without: newest first (page 1, size 1 is the last meal). */
    private Object meals(Req r) {
        Child c = childOf(r);
        Long date = Store.parseDate(r.q("date"), "date");
        Integer sequence = r.qInt("sequence");
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode m : c.meals.values())
            if ((date == null || m.path("date").asLong() == date) && (sequence == null || m.path("sequence").asInt() == sequence)) list.add(m);
        Comparator<ObjectNode> bySeq = Comparator.comparingInt(m -> m.path("sequence").asInt());
        Comparator<ObjectNode> newest = Comparator.comparingLong((ObjectNode m) -> -m.path("date").asLong())
                .thenComparingLong(m -> -m.path("time").asLong()).thenComparing(bySeq.reversed());
        list.sort(date != null ? bySeq : newest);
        return toArray(r.page(list, r.qInt("page"), r.qInt("size")));
    }

    /** One aggregated meal per day (feeds summed per type and unit, foods merged), newest day first. */
    private Object mealSummaries(Req r) {
        Child c = childOf(r);
        TreeMap<Long, List<ObjectNode>> days = new TreeMap<>(Comparator.reverseOrder());
        for (ObjectNode m : c.meals.values()) days.computeIfAbsent(m.path("date").asLong(), k -> new ArrayList<>()).add(m);
        List<ObjectNode> summaries = new ArrayList<>();
        for (Map.Entry<Long, List<ObjectNode>> day : days.entrySet()) {
            List<ObjectNode> meals = day.getValue();
            meals.sort(Comparator.comparingInt(m -> m.path("sequence").asInt()));
            ObjectNode sum = Store.M.createObjectNode();
            ObjectNode last = meals.get(meals.size() - 1);
            sum.put("id", last.path("id").asLong()).put("date", day.getKey()).set("time", last.get("time"));
            sum.put("sequence", meals.size()).putNull("note");
            Map<String, ObjectNode> feeds = new TreeMap<>();
            Map<Long, JsonNode> foods = new TreeMap<>();
            for (ObjectNode m : meals) {
                for (JsonNode f : m.path("mealFeeds")) {
                    ObjectNode acc = feeds.computeIfAbsent(f.path("feedType").asText() + "/" + f.path("unit").asText(),
                            k -> Store.pick(f, "quantity", "unit", "feedType").put("quantity", 0.0));
                    acc.put("quantity", acc.path("quantity").asDouble() + f.path("quantity").asDouble());
                }
                for (JsonNode f : m.path("mealFoods")) foods.put(f.path("id").asLong(), f);
            }
            sum.putArray("mealFeeds").addAll(feeds.values());
            sum.putArray("mealFoods").addAll(foods.values());
            summaries.add(sum);
        }
        return toArray(r.page(summaries, r.qInt("page"), r.qInt("size")));
    }

    private Object memoryCategories(Req r) {
        String type = r.q("relevantType");
        ArrayNode list = Store.M.createArrayNode();
        for (JsonNode c : s.seed.path("memoryCategories")) if (type == null || type.equals(c.path("relevantType").asText())) list.add(c);
        return list;
    }
}
