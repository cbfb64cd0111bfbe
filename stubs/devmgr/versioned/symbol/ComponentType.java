/* Stand-in for the array management protocol client library: numeric code (ComponentType). */
package devmgr.versioned.symbol;

public class ComponentType extends EnumValue {
    public ComponentType() { }

    public ComponentType(int value) { super(value); }
}
