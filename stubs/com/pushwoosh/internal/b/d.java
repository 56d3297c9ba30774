// Stand-in for Pushwoosh's internal marker (com.pushwoosh.internal.b.d): a request type sent at once, without the merge delay.
package com.pushwoosh.internal.b;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface d {
}
