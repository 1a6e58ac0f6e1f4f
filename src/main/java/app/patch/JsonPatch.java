package app.patch;

import com.google.gson.GsonBuilder;
import com.tananaev.jsonpatch.JsonPath;
import com.tananaev.jsonpatch.gson.AbsOperationDeserializer;
import com.tananaev.jsonpatch.gson.JsonPathDeserializer;
import com.tananaev.jsonpatch.operation.AbsOperation;

/**
 * Reads an RFC 6902 patch from its JSON text; the patch itself is the json-patch library's.
 */
public class JsonPatch {
    public static com.tananaev.jsonpatch.JsonPatch fromString(String patch) {
        return new GsonBuilder()
                .registerTypeAdapter(AbsOperation.class, new AbsOperationDeserializer())
                .registerTypeAdapter(JsonPath.class, new JsonPathDeserializer())
                .create().fromJson(patch, com.tananaev.jsonpatch.JsonPatch.class);
    }
}
