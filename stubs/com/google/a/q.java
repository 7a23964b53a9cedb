// Stand-in for Gson (com.google.gson), obfuscated name of its GsonBuilder as the vendored Digits pieces call it.
// Builds a real Gson (gson comes with Retrofit 1) that names fields by the com.google.a.a.a_2 annotation.
package com.google.a;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

public class q {
    private final GsonBuilder builder = new GsonBuilder().setFieldNamingStrategy(new FieldNamingStrategy() {
        @Override
        public String translateName(Field field) {
            com.google.a.a.a_2 name = field.getAnnotation(com.google.a.a.a_2.class);
            return name != null ? name.a() : field.getName();
        }
    });

    /** registerTypeAdapter. */
    public q a(Type type, Object typeAdapter) {
        builder.registerTypeAdapter(type, typeAdapter);
        return this;
    }

    /** create. */
    public j a() {
        return new j(builder.create());
    }
}
