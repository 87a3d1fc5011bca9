// Stand-in for afinal's @Transient annotation (net.tsz.afinal.annotation.sqlite), not served by
// any registry: a field marked with it is not stored by FinalDb.
package net.tsz.afinal.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Transient {
}
