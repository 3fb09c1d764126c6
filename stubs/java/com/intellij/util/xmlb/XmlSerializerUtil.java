// Stand-in for the IntelliJ Platform API (the host IDE, not available here): bean copying.
package com.intellij.util.xmlb;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/** Copies and describes the persisted properties of a bean. */
public class XmlSerializerUtil {
    /** Copies every public field and read/write bean property of {@code from} into {@code to}. */
    public static <T> void copyBean(T from, T to) {
        for (Accessor accessor : accessors(from.getClass())) {
            accessor.set(to, accessor.get(from));
        }
    }

    /**
     * The persisted properties of a class: public non-static non-final fields, and bean properties
     * with a public getter and a setter of the same type.
     */
    public static List<Accessor> accessors(Class<?> type) {
        List<Accessor> result = new ArrayList<>();
        for (Field field : type.getFields()) {
            int mod = field.getModifiers();
            if (!Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !Modifier.isTransient(mod)) {
                result.add(new Accessor(field.getName(), field.getGenericType(), field, null));
            }
        }
        try {
            for (PropertyDescriptor pd : Introspector.getBeanInfo(type, Object.class).getPropertyDescriptors()) {
                if (pd.getReadMethod() != null && pd.getWriteMethod() != null
                        && pd.getReadMethod().getReturnType() == pd.getWriteMethod().getParameterTypes()[0]
                        && result.stream().noneMatch(a -> a.name.equals(pd.getName()))) {
                    result.add(new Accessor(pd.getName(), pd.getReadMethod().getGenericReturnType(), null, pd));
                }
            }
        } catch (IntrospectionException e) {
            throw new IllegalArgumentException(e);
        }
        return result;
    }

    /** One persisted property: a public field or a getter/setter pair. */
    public static final class Accessor {
        public final String name;
        public final Type type;
        private final Field field;
        private final PropertyDescriptor property;

        Accessor(String name, Type type, Field field, PropertyDescriptor property) {
            this.name = name;
            this.type = type;
            this.field = field;
            this.property = property;
        }

        public Object get(Object bean) {
            try {
                return field != null ? field.get(bean) : property.getReadMethod().invoke(bean);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        public void set(Object bean, Object value) {
            Class<?> raw = field != null ? field.getType() : property.getWriteMethod().getParameterTypes()[0];
            if (value == null && raw.isPrimitive()) {
                return;
            }
            try {
                if (field != null) {
                    field.set(bean, value);
                } else {
                    property.getWriteMethod().invoke(bean, value);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
