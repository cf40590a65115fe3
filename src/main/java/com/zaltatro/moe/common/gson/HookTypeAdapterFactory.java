/*
 * A Gson factory that wraps the adapter Gson would otherwise use for one exact class, so
 * subclasses can edit the JSON tree around binding. Reading parses the stream into a JsonElement,
 * hands it to beforeRead, then lets the delegate bind the edited tree. Writing lets the delegate
 * build a tree, hands it with the source object to afterWrite, then writes that tree out. Both
 * hooks do nothing unless overridden.
 */
package com.zaltatro.moe.common.gson;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class HookTypeAdapterFactory<C> implements TypeAdapterFactory {
    private final Class<C> targetClass;

    public HookTypeAdapterFactory(Class<C> targetClass) {
        this.targetClass = targetClass;
    }

    @Override
    public final <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // Exact raw-class match: subclasses of targetClass get null here, so Gson moves on to
        // other factories for them.
        if (type.getRawType() == targetClass) {
            TypeAdapter<C> delegate = createAdapter(gson, (TypeToken<C>) type);
            return (TypeAdapter<T>) delegate;
        }
        return null;
    }

    private TypeAdapter<C> createAdapter(final Gson gson, TypeToken<C> type) {
        // getDelegateAdapter skips this factory, so the wrapped adapter is the next one Gson would
        // pick and does not loop back into this wrapper.
        final TypeAdapter<C> delegate = gson.getDelegateAdapter(this, type);
        final TypeAdapter<JsonElement> jsonElementAdapter = gson.getAdapter(JsonElement.class);

        return new TypeAdapter<C>() {

            @Override
            public void write(JsonWriter out, C value) throws IOException {
                JsonElement tree = delegate.toJsonTree(value);
                afterWrite(value, tree);
                jsonElementAdapter.write(out, tree);
            }

            @Override
            public C read(JsonReader in) throws IOException {
                // The whole value is buffered as a tree first so beforeRead can change it before
                // the delegate sees it.
                JsonElement tree = jsonElementAdapter.read(in);
                beforeRead(tree);
                return delegate.fromJsonTree(tree);
            }

        };
    }

    /**
     * 重写此方法，在反序列化时，根据具体情况对json原始数据做适配
     *
     * @param jsonTree 原始json数据对应的树形结构Object
     */
    protected void beforeRead(JsonElement jsonTree) {
    }

    /**
     * 重写此方法，在序列化时，写出之前对生成的json树做适配
     *
     * @param target   被序列化的对象
     * @param jsonTree 对象转换得到的树形结构Object
     */
    protected void afterWrite(C target, JsonElement jsonTree) {
    }

}
