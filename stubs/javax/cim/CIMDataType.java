// Stand-in for the JSR 48 CIM client API (javax.cim): the data type of a CIM value. Written from what
// the project's callers use.
package javax.cim;

public class CIMDataType {
    public static final int UINT8 = 0, SINT8 = 1, UINT16 = 2, SINT16 = 3, UINT32 = 4, SINT32 = 5, UINT64 = 6,
            SINT64 = 7, STRING = 8, BOOLEAN = 9, REAL32 = 10, REAL64 = 11, DATETIME = 12, CHAR16 = 13,
            REFERENCE = 14, OBJECT = 15;

    public static final CIMDataType STRING_T = new CIMDataType(STRING, 0);
    public static final CIMDataType BOOLEAN_T = new CIMDataType(BOOLEAN, 0);
    public static final CIMDataType UINT16_T = new CIMDataType(UINT16, 0);
    public static final CIMDataType UINT32_T = new CIMDataType(UINT32, 0);
    public static final CIMDataType UINT64_T = new CIMDataType(UINT64, 0);
    public static final CIMDataType DATETIME_T = new CIMDataType(DATETIME, 0);
    public static final CIMDataType OBJECT_T = new CIMDataType(OBJECT, 0);
    public static final CIMDataType STRING_ARRAY_T = new CIMDataType(STRING, -1);
    public static final CIMDataType UINT16_ARRAY_T = new CIMDataType(UINT16, -1);

    private final int type;
    private final int size;
    private final String refClassName;

    /** size 0 is a scalar, any other size an array (-1: unbounded). */
    public CIMDataType(int type, int size) {
        this.type = type;
        this.size = size;
        this.refClassName = null;
    }

    /** A reference to an instance of the given class. */
    public CIMDataType(String refClassName) {
        this.type = REFERENCE;
        this.size = 0;
        this.refClassName = refClassName;
    }

    public int getType() {
        return type;
    }

    public int getSize() {
        return size;
    }

    public boolean isArray() {
        return size != 0;
    }

    public String getRefClassName() {
        return refClassName;
    }

    @Override
    public String toString() {
        return (refClassName != null ? refClassName + " REF" : String.valueOf(type)) + (isArray() ? "[]" : "");
    }
}
