/* Stand-in for the array management protocol client library: plain data holder (ObjectBundle). */
package devmgr.versioned.symbol;

public class ObjectBundle {
    private StorageArray sa;
    private long configGeneration;
    private Controller[] controller;
    private Tray[] tray;
    private Drive[] drive;
    private VolumeGroup[] volumeGroup;
    private Volume[] volume;
    private FreeExtent[] freeExtent;
    private StoragePoolBundle storagePoolBundle;
    private HighLevelVolBundle highLevelVolBundle;
    private ComponentBundle componentBundle;
    private Object ioInterface;

    public StorageArray getSa() { return sa; }

    public void setSa(StorageArray sa) { this.sa = sa; }

    public long getConfigGeneration() { return configGeneration; }

    public void setConfigGeneration(long configGeneration) { this.configGeneration = configGeneration; }

    public Controller[] getController() { return controller; }

    public void setController(Controller[] controller) { this.controller = controller; }

    public Tray[] getTray() { return tray; }

    public void setTray(Tray[] tray) { this.tray = tray; }

    public Drive[] getDrive() { return drive; }

    public void setDrive(Drive[] drive) { this.drive = drive; }

    public VolumeGroup[] getVolumeGroup() { return volumeGroup; }

    public void setVolumeGroup(VolumeGroup[] volumeGroup) { this.volumeGroup = volumeGroup; }

    public Volume[] getVolume() { return volume; }

    public void setVolume(Volume[] volume) { this.volume = volume; }

    public FreeExtent[] getFreeExtent() { return freeExtent; }

    public void setFreeExtent(FreeExtent[] freeExtent) { this.freeExtent = freeExtent; }

    public StoragePoolBundle getStoragePoolBundle() { return storagePoolBundle; }

    public void setStoragePoolBundle(StoragePoolBundle storagePoolBundle) { this.storagePoolBundle = storagePoolBundle; }

    public HighLevelVolBundle getHighLevelVolBundle() { return highLevelVolBundle; }

    public void setHighLevelVolBundle(HighLevelVolBundle highLevelVolBundle) { this.highLevelVolBundle = highLevelVolBundle; }

    public ComponentBundle getComponentBundle() { return componentBundle; }

    public void setComponentBundle(ComponentBundle componentBundle) { this.componentBundle = componentBundle; }

    public Object getIoInterface() { return ioInterface; }

    public void setIoInterface(Object ioInterface) { this.ioInterface = ioInterface; }
}
