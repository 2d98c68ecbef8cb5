// Stand-in for Icepick's runtime: writes and reads a value of a type the Bundle can't hold itself.
package icepick;

import android.os.Bundle;

public interface Bundler<T> {
    void put(String key, T value, Bundle bundle);

    T get(String key, Bundle bundle);
}
