// Stand-in for afinal's @ViewInject: marks an activity field to be bound to the view with this id
// (zlin.base.RootActivity binds it in setContentView); click names a public method(View) to call on clicks.
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
    int id();

    /**
     * afinal's ViewInject also has longClick, itemClick, itemLongClick and select, which this stub
     * leaves out.
     */
    String click() default "";
}
