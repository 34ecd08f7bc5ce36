package com.tormelin.content.response.parser;

import com.tormelin.netutil.DataReader;
import java.lang.reflect.ParameterizedType;

/**
 * Base of the generated Foo_Parser classes: makes a new T (which needs a public no-argument
 * constructor) and lets the subclass fill it field by field.
 */
public abstract class AbsProtocolParser<T> implements ProtocolParser<T> {
    private final Class<T> type;

    @SuppressWarnings("unchecked")
    protected AbsProtocolParser() {
        type = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    /** Reads the fields of t in wire order. */
    public abstract void parse(DataReader reader, T t);

    @Override
    public T parse(DataReader reader) {
        T t;
        try {
            t = type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + type.getName(), e);
        }
        parse(reader, t);
        return t;
    }
}
