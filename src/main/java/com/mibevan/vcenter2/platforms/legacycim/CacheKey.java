/*
 * Pairs an array ID with a managed object type as a composite key that sorts by array ID and then
 * by type, and counts two keys as equal only when both parts match.
 */
package com.mibevan.vcenter2.platforms.legacycim;

import com.mibevan.vcenter2.common.model.ManagedObjectType;

public class CacheKey  implements Comparable<CacheKey>{
    private String arrayId;
    private ManagedObjectType cachedElement;

    public CacheKey() {
    }

    public CacheKey(final String arrayId, final ManagedObjectType cachedElement) {
        this.arrayId = arrayId;
        this.cachedElement = cachedElement;
    }

    public String getArrayId() {
        return arrayId;
    }

    public void setArrayId(final String arrayId) {
        this.arrayId = arrayId;
    }

    public ManagedObjectType getCachedElement() {
        return cachedElement;
    }

    public void setCachedElement(final ManagedObjectType cachedElement) {
        this.cachedElement = cachedElement;
    }

    /**
     * Sort on the array ID and then the cached element
     * @param o CacheKey to sort against
     * @return The sort position
     */
    @Override
    public int compareTo(final CacheKey o) {
        // Needs a non-null arrayId on both keys, unlike equals and hashCode, which accept a null
        // array ID.
        int ret = arrayId.compareTo(o.arrayId);
        if (ret == 0){
            ret = cachedElement.compareTo(o.cachedElement);
        }
        return ret;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final CacheKey other = (CacheKey) obj;
        if ((this.arrayId == null) ? (other.arrayId != null) : !this.arrayId.equals(other.arrayId)) {
            return false;
        }
        // The element is compared by reference, so equality needs the very same ManagedObjectType
        // instance.
        if (this.cachedElement != other.cachedElement) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        hash = 17 * hash + (this.arrayId != null ? this.arrayId.hashCode() : 0);
        // cachedElement must be non-null here. With an arrayId hash of a and an element hash of c,
        // the result is 17 * (17 * 3 + a) + c = 867 + 17a + c, and a null arrayId adds 0.
        hash = 17 * hash + this.cachedElement.hashCode();
        return hash;
    }
}
