/* Stand-in for the array management protocol client library: numeric code (CandidateSelectionType). */
package devmgr.versioned.symbol;

public class CandidateSelectionType extends EnumValue {
    public CandidateSelectionType() { }

    public CandidateSelectionType(int value) { super(value); }
}
