package app.bridge;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

/** Helpers for reading JSON arrays. */
public abstract class JsonArrayUtilsKt {

    public static final kotlin.text.Regex TRACK_ID = new kotlin.text.Regex("[A-Za-z0-9_-]{1,64}");

    /**
     * Entries that are not JSON objects are skipped, so the list may be shorter than the array. An
     * empty array gives an empty list.
     */
    public static final ArrayList<JSONObject> toObjectList(JSONArray array) {
        IntRange range = RangesKt.until(0, array.length());
        ArrayList arrayList = new ArrayList();
        IntIterator it = range.iterator();
        while (it.hasNext()) {
            JSONObject optJSONObject = array.optJSONObject(it.nextInt());
            if (optJSONObject != null) arrayList.add(optJSONObject);
        }
        return arrayList;
    }

    public static final List<JSONObject> getObjectList(String key, JSONObject obj) {
        Intrinsics.checkNotNullParameter(obj, "<this>");
        JSONArray optJSONArray = obj.optJSONArray(key);
        // A missing key, or one that is not an array, gives an empty list instead of null.
        return optJSONArray != null ? toObjectList(optJSONArray) : CollectionsKt.emptyList();
    }

    /**
     * optString turns non-string entries into text. Entries for which kotlin.text.isBlank is true are left
     * out.
     */
    public static final ArrayList<String> toNonBlankStringList(JSONArray array) {
        IntRange range = RangesKt.until(0, array.length());
        ArrayList arrayList = new ArrayList();
        IntIterator it = range.iterator();
        while (it.hasNext()) {
            String optString = array.optString(it.nextInt());
            if (!StringsKt.isBlank(optString)) arrayList.add(optString);
        }
        return arrayList;
    }
}
