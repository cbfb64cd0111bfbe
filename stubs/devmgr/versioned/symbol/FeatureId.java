/* Stand-in for the array management protocol client library: numeric code (FeatureId). */
package devmgr.versioned.symbol;

public class FeatureId extends EnumValue {
    public FeatureId() { }

    public FeatureId(int value) { super(value); }
}
