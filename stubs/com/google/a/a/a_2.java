// Stand-in for Gson (com.google.gson), obfuscated name of its @SerializedName annotation as the vendored
// Digits pieces use it: the JSON name of a field. com.google.a.q makes Gson honour it.
package com.google.a.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface a_2 {
    String a();
}
