// Stand-in for the IntelliJ Platform API (the host IDE, not available here): fluent iterable.
package com.intellij.util.containers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

/** An iterable with filter/map; operations copy eagerly. */
public class JBIterable<E> implements Iterable<E> {
    private final List<E> items;

    private JBIterable(List<E> items) {
        this.items = items;
    }

    @SafeVarargs
    public static <E> JBIterable<E> of(E... elements) {
        return new JBIterable<>(elements == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(elements)));
    }

    public static <E> JBIterable<E> from(Iterable<? extends E> iterable) {
        List<E> list = new ArrayList<>();
        if (iterable != null) {
            iterable.forEach(list::add);
        }
        return new JBIterable<>(list);
    }

    public JBIterable<E> filter(Predicate<? super E> condition) {
        List<E> list = new ArrayList<>();
        for (E e : items) {
            if (condition.test(e)) {
                list.add(e);
            }
        }
        return new JBIterable<>(list);
    }

    /**
     * The function runs on every element as soon as map is called, unlike the IntelliJ JBIterable,
     * which applies it lazily while iterating.
     */
    public <T> JBIterable<T> map(Function<? super E, ? extends T> function) {
        List<T> list = new ArrayList<>();
        for (E e : items) {
            list.add(function.apply(e));
        }
        return new JBIterable<>(list);
    }

    public E first() {
        return items.isEmpty() ? null : items.get(0);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public int size() {
        return items.size();
    }

    public List<E> toList() {
        return new ArrayList<>(items);
    }

    public <T> T[] toArray(T[] array) {
        return items.toArray(array);
    }

    @Override
    public Iterator<E> iterator() {
        return items.iterator();
    }
}
