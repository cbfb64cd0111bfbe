/* Stand-in for the array management protocol client library: numeric code (RepositoryFullPolicy). */
package devmgr.versioned.symbol;

public class RepositoryFullPolicy extends EnumValue {
    public RepositoryFullPolicy() { }

    public RepositoryFullPolicy(int value) { super(value); }
}
