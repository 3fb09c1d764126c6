// Stand-in for the IntelliJ Platform API (the host IDE, not available here): bean <-> XML.
package com.intellij.configurationStore;

import com.intellij.util.xmlb.XmlSerializerUtil;
import com.intellij.util.xmlb.XmlSerializerUtil.Accessor;

import org.jdom.Element;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Writes a bean's public fields and bean properties into a JDOM element and reads them back.
 * A property becomes {@code <option name="p" value="v"/>} for strings, primitives and enums, or
 * {@code <option name="p">} holding {@code <list>}, {@code <map>} (of {@code <entry key=.. value=..>})
 * or a nested bean element named after its class.
 */
public class XmlSerializer {
    public static Element serialize(Object bean) {
        Element element = new Element(bean.getClass().getSimpleName());
        serializeObjectInto(bean, element);
        return element;
    }

    public static void serializeObjectInto(Object bean, Element target) {
        for (Accessor accessor : XmlSerializerUtil.accessors(bean.getClass())) {
            Object value = accessor.get(bean);
            // Only null values are left out here; the platform's serializer by default also leaves
            // out properties that still hold their default values, so this stub writes more
            // options than it would.
            if (value == null) {
                continue;
            }
            Element option = new Element("option").setAttribute("name", accessor.name);
            writeValue(option, value);
            target.addContent(option);
        }
    }

    public static <T> T deserialize(Element element, Class<T> type) {
        T bean = newInstance(type);
        deserializeInto(bean, element);
        return bean;
    }

    public static void deserializeInto(Object bean, Element element) {
        for (Accessor accessor : XmlSerializerUtil.accessors(bean.getClass())) {
            for (Object child : element.getChildren("option")) {
                Element option = (Element) child;
                if (accessor.name.equals(option.getAttributeValue("name"))) {
                    accessor.set(bean, readValue(option, accessor.type));
                }
            }
        }
    }

    private static boolean isSimple(Class<?> type) {
        return type.isPrimitive() || type.isEnum() || type == String.class || Number.class.isAssignableFrom(type)
                || type == Boolean.class || type == Character.class;
    }

    /** Puts {@code value} into {@code holder}: a value attribute for simple values, else a child element. */
    private static void writeValue(Element holder, Object value) {
        if (isSimple(value.getClass())) {
            holder.setAttribute("value", value instanceof Enum ? ((Enum<?>) value).name() : value.toString());
        } else if (value instanceof Collection) {
            Element list = new Element("list");
            for (Object item : (Collection<?>) value) {
                Element option = new Element("option");
                if (item != null) {
                    writeValue(option, item);
                }
                list.addContent(option);
            }
            holder.addContent(list);
        } else if (value instanceof Map) {
            Element map = new Element("map");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Element entry = new Element("entry").setAttribute("key", String.valueOf(e.getKey()));
                if (e.getValue() != null) {
                    writeValue(entry, e.getValue());
                }
                map.addContent(entry);
            }
            holder.addContent(map);
        } else {
            holder.addContent(serialize(value));
        }
    }

    /** Reads what {@link #writeValue} put into {@code holder}, as a value of the given type. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object readValue(Element holder, Type type) {
        Class<?> raw = rawClass(type);
        String text = holder.getAttributeValue("value");
        if (text != null) {
            return parseSimple(text, raw);
        }
        if (holder.getChildren().isEmpty()) {
            return null;
        }
        Element content = (Element) holder.getChildren().get(0);
        if (Collection.class.isAssignableFrom(raw)) {
            Collection<Object> result = raw.isInterface()
                    ? (Set.class.isAssignableFrom(raw) ? new LinkedHashSet<>() : new ArrayList<>())
                    : (Collection<Object>) newInstance(raw);
            for (Object item : content.getChildren()) {
                result.add(readValue((Element) item, typeArgument(type, 0)));
            }
            return result;
        }
        if (Map.class.isAssignableFrom(raw)) {
            Map<Object, Object> result = raw.isInterface() ? new LinkedHashMap<>() : (Map) newInstance(raw);
            for (Object item : content.getChildren("entry")) {
                Element entry = (Element) item;
                result.put(parseSimple(entry.getAttributeValue("key"), rawClass(typeArgument(type, 0))),
                        readValue(entry, typeArgument(type, 1)));
            }
            return result;
        }
        return deserialize(content, raw);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object parseSimple(String text, Class<?> type) {
        if (type == String.class || type == Object.class) {
            return text;
        } else if (type == int.class || type == Integer.class) {
            return Integer.valueOf(text);
        } else if (type == long.class || type == Long.class) {
            return Long.valueOf(text);
        } else if (type == boolean.class || type == Boolean.class) {
            return Boolean.valueOf(text);
        } else if (type == double.class || type == Double.class) {
            return Double.valueOf(text);
        } else if (type == float.class || type == Float.class) {
            return Float.valueOf(text);
        } else if (type == short.class || type == Short.class) {
            return Short.valueOf(text);
        } else if (type == byte.class || type == Byte.class) {
            return Byte.valueOf(text);
        } else if (type == char.class || type == Character.class) {
            return text.isEmpty() ? null : text.charAt(0);
        } else if (type.isEnum()) {
            return Enum.valueOf((Class<Enum>) type, text);
        }
        throw new IllegalArgumentException("Not a simple type: " + type);
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        return Object.class;
    }

    private static Type typeArgument(Type type, int index) {
        return type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[index] : Object.class;
    }

    private static <T> T newInstance(Class<T> type) {
        try {
            java.lang.reflect.Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + type.getName(), e);
        }
    }
}
