/* Stand-in for the array management protocol client library: lookup of texts in resource bundles. */
package devmgr.versioned.shared;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class BaseResource {
    protected BaseResource() { }

    /** The text for key in the bundle at bundleName (a resource path or a dotted name); the key itself when missing. */
    public static String getString(String key, String bundleName) {
        try {
            return ResourceBundle.getBundle(bundleName.replace('/', '.')).getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }
}
