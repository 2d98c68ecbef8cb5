// Stand-in for Icepick's runtime (not served by the package registries reached here): marks a field
// that is saved in and restored from the instance state by the class's checked-in $$Icepick injector.
package icepick;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.FIELD)
public @interface State {
}
