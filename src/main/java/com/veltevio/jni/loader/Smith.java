/*
 * Wraps reflective access to one named field of one object. Each retrieve or replace looks the
 * field up again, walking from the object's class up through its superclasses and taking the first
 * class that declares the name, so a subclass field hides a superclass field of the same name.
 */
package com.veltevio.jni.loader;

import java.lang.reflect.Field;

/**
 * Reads and writes a private field of an object, found in its class or a superclass.
 */
public class Smith<T> {

    private final Object owner;
    private final String fieldName;

    public Smith(Object owner, String fieldName) {
        this.owner = owner;
        this.fieldName = fieldName;
    }

    private Field field() throws NoSuchFieldException {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                // setAccessible lets private and protected fields be read and written.
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        // Reached once even Object declares no field of that name.
        throw new NoSuchFieldException(fieldName);
    }

    @SuppressWarnings("unchecked")
    public T retrieve() throws NoSuchFieldException, IllegalAccessException {
        // The cast to T is unchecked, so a wrong T fails only where the caller uses the value.
        return (T) field().get(owner);
    }

    public void replace(T value) throws NoSuchFieldException, IllegalAccessException {
        field().set(owner, value);
    }
}
