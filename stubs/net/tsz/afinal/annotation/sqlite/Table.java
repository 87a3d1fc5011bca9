// Stand-in for afinal's @Table annotation (net.tsz.afinal.annotation.sqlite), not served by any
// registry: names the SQLite table that FinalDb keeps a model class in.
package net.tsz.afinal.annotation.sqlite;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Table {
    String name();
}
