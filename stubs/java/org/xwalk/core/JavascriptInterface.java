// Stand-in for Crosswalk's org.xwalk.core.JavascriptInterface (the embedded web renderer, not
// served by any registry): marks the methods a page may call on an interface object.
package org.xwalk.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JavascriptInterface {
}
