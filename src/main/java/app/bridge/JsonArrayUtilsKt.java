package app.bridge;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

/** Helpers for reading JSON arrays. */
public abstract class JsonArrayUtilsKt {

    public static final kotlin.text.Regex OBJECT_CONVERTER = new kotlin.text.Regex("[A-Za-z0-9_-]{1,64}");

    /**
     * Entries that are not JSON objects are skipped, so the list may be shorter than the array. An
     * empty array gives an empty list.
     */
    public static final ArrayList<JSONObject> toObjectList(JSONArray jSONArray) {
        p1.a_2 range = q.e_2.C(0, jSONArray.length());
        ArrayList arrayList = new ArrayList();
        Iterator it = range.iterator();
        while (((p1.b_2) it).i) {
            JSONObject optJSONObject = jSONArray.optJSONObject(((p1.b_2) it).a());
            if (optJSONObject != null) arrayList.add(optJSONObject);
        }
        return arrayList;
    }

    public static final List<JSONObject> getObjectList(String str, JSONObject jSONObject) {
        Intrinsics.checkNotNullParameter(jSONObject, "<this>");
        JSONArray optJSONArray = jSONObject.optJSONArray(str);
        // A missing key, or one that is not an array, gives e1.n_2.g instead of null.
        return optJSONArray != null ? toObjectList(optJSONArray) : e1.n_2.g;
    }

    /**
     * optString turns non-string entries into text. Entries for which s1.l_2.G is true are left
     * out.
     */
    public static final ArrayList<String> toNonBlankStringList(JSONArray jSONArray) {
        p1.a_2 range = q.e_2.C(0, jSONArray.length());
        ArrayList arrayList = new ArrayList();
        Iterator it = range.iterator();
        while (((p1.b_2) it).i) {
            String optString = jSONArray.optString(((p1.b_2) it).a());
            if (!s1.l_2.G(optString)) arrayList.add(optString);
        }
        return arrayList;
    }
}
