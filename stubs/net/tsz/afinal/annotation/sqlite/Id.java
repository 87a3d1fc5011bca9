// Stand-in for afinal's @Id annotation (net.tsz.afinal.annotation.sqlite), not served by any
// registry: marks the key field of a model that FinalDb stores; column names its column.
package net.tsz.afinal.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Id {
    String column() default "";
}
