/* Stand-in for the array management protocol client library: plain data holder (PremiumFeature). */
package devmgr.versioned.symbol;

public class PremiumFeature {
    private FeatureId featureId;
    private boolean isEnabled;
    private boolean isCompliant;
    private boolean isWithinLimits;

    public FeatureId getFeatureId() { return featureId; }

    public void setFeatureId(FeatureId featureId) { this.featureId = featureId; }

    public boolean getIsEnabled() { return isEnabled; }

    public void setIsEnabled(boolean isEnabled) { this.isEnabled = isEnabled; }

    public boolean getIsCompliant() { return isCompliant; }

    public void setIsCompliant(boolean isCompliant) { this.isCompliant = isCompliant; }

    public boolean getIsWithinLimits() { return isWithinLimits; }

    public void setIsWithinLimits(boolean isWithinLimits) { this.isWithinLimits = isWithinLimits; }
}
