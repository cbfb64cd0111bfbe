/*
 * Stand-in for the console's SOAP client (vim25 data object): a reference to a managed object,
 * equal to another when type and value are equal.
 */
package com.vmware.vim25;

import java.io.Serializable;
import java.util.Objects;

public class ManagedObjectReference implements Serializable {
    private static final long serialVersionUID = 1L;
    private String type;
    private String _value;

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    public String get_value() { return _value; }
    public void set_value(String _value) { this._value = _value; }

    @Override
    public boolean equals(Object o) {
        return o instanceof ManagedObjectReference && Objects.equals(type, ((ManagedObjectReference) o).type)
                && Objects.equals(_value, ((ManagedObjectReference) o)._value);
    }

    @Override
    public int hashCode() { return Objects.hash(type, _value); }

    @Override
    public String toString() { return type + ":" + _value; }
}
