/*
 * Holds the choices made across the volume copy wizard so that each card can read what earlier
 * cards stored. VolCopyCard1 records the source volume or snapshot, its pool, its tree item and
 * the automatic snapshot settings. VolCopyCard2 records the target volume, its list index and the
 * copy priority. The dirty flag links the two cards: Card1 sets it when the source selection
 * changes after its tree is loaded, and Card2 clears it in handleNext. While the flag is set,
 * Card2 reloads candidates and does not restore the old target index.
 */
package com.mibevan.vcenter2.arrayhome.client.volcopy;

import com.google.gwt.user.client.ui.TreeItem;
import com.mibevan.vcenter2.common.model.MappableObject;
import com.mibevan.vcenter2.common.model.Snapshot;
import com.mibevan.vcenter2.common.model.StoragePool;
import com.mibevan.vcenter2.common.model.Volume;
import com.mibevan.vcenter2.common.model.VolumeCopyCandidate;
import com.mibevan.vcenter2.common.ui.WizardContrainer;

import java.util.List;

public class SharedData
{
  String arrayId;
  /**
   * This is actually a Snapshot or Volume, stored as a MappableObject.
   */
  MappableObject sourceVolume;
  Volume targetVolume;
  WizardContrainer container;
  
  /**
   * -1 marks that no priority has been chosen yet. VolCopyCard2 uses the stored value directly as
   * its priority list index, which works because its item values 0 to 4 match their indexes.
   */
  private int copyPriority = -1;
  private VolumeCopyCandidate cand;
  private String autoSnapName;
  private String autoSnapRepoName;
  private StoragePool autoSnapPool;
  private StoragePool selectSrcBasePool;
  private int autoSnapPercent;
  /**
   * Starts true. VolCopyCard1 overwrites it whenever the snapshot checkbox is handled, and again
   * in its handleNext.
   */
  private boolean useAutoSnap = true;
  /**
   * Filled only when the chosen source is a volume; choosing a snapshot source leaves any earlier
   * list in place.
   */
  private List<Snapshot> snapListforVolumeSource;
  /**
   * Lets VolCopyCard1 reselect the previous source when it is shown again.
   */
  private TreeItem sourceVolumeTreeItem;
  /**
   * Index in VolCopyCard2's target list, where 0 is the placeholder entry, so only values above 0
   * are restored.
   */
  private int targetVolumeIndex;
  private List<Snapshot> snaps;
  public boolean dirty = false;

  /**
   * @return the container
   */
  public WizardContrainer getContainer()
  {
    return container;
  }

  /**
   * @param container the container to set
   */
  public void setContainer(WizardContrainer container)
  {
    this.container = container;
  }

  public SharedData()
  {
    
  }
  
  public SharedData(String arrayId)
  {
    this.arrayId = arrayId;
  }

  /**
   * @return the arrayId
   */
  public String getArrayId()
  {
    return arrayId;
  }

  /**
   * @param arrayId the arrayId to set
   */
  public void setArrayId(String arrayId)
  {
    this.arrayId = arrayId;
  }

  /**
   * @return the sourceVolume
   */
  public MappableObject getSource()
  {
    return sourceVolume;
  }

  /**
   * @param sourceVolume the sourceVolume to set
   */
  public void setSource(MappableObject sourceVolume)
  {
    this.sourceVolume = sourceVolume;
  }

  /**
   * @return the targetVolume
   */
  public Volume getTargetVolume()
  {
    return targetVolume;
  }

  /**
   * @param targetVolume the targetVolume to set
   */
  public void setTargetVolume(Volume targetVolume)
  {
    this.targetVolume = targetVolume;
  }

  /**
   * Package-private, like the other setters here that are not public, so only classes in this
   * package, such as the wizard cards, can change these values.
   */
  void setCopyPriority(int copyPrior)
  {
    this.copyPriority = copyPrior;
  }
  
  public int getCopyPriority()
  {
    return copyPriority;
  }

  void setAutoSnapName(String snapLabel)
  {
    autoSnapName = snapLabel;
  }
  
  void setAutoSnapRepoName(String repoLabel)
  {
    autoSnapRepoName = repoLabel;
  }

  void setAutoSnapPool(StoragePool pool)
  {
    autoSnapPool = pool;
  }
  
  void setAutoSnapPercent(int percent)
  {
    autoSnapPercent = percent;
  }

  void setUseAutoSnap(boolean value)
  {
    useAutoSnap = value;
  }
  
  public String getAutoSnapName()
  {
    return autoSnapName;
  }

  public int getAutoSnapPercent()
  {
    return autoSnapPercent;
  }

  public StoragePool getAutoSnapPool()
  {
    return autoSnapPool;
  }

  public String getAutoSnapRepoName()
  {
    return autoSnapRepoName;
  }
  
  /**
   * Returns the same field as getSource; the cards call both names.
   */
  public MappableObject getSourceVolume()
  {
    return sourceVolume;
  }

  public boolean isUseAutoSnap()
  {
    return useAutoSnap;
  }

  void setSnapListForVolumeSource(List<Snapshot> list)
  {
    snapListforVolumeSource = list;
  }
  
  public List<Snapshot> getSnapListforVolumeSource()
  {
    return snapListforVolumeSource;
  }
  
  public StoragePool getSelectSrcBasePool()
  {
    return selectSrcBasePool;
  }

  public void setSelectSrcBasePool(StoragePool selectSrcBasePool)
  {
    this.selectSrcBasePool = selectSrcBasePool;
  }

  public TreeItem getVolumeTreeItem()
  {
    return sourceVolumeTreeItem;
  }

  public void setVolumeTreeItem(TreeItem sourceVolumeTreeItem)
  {
    this.sourceVolumeTreeItem = sourceVolumeTreeItem;
  }

  public void setTargeVolumeIndex(int index)
  {
    targetVolumeIndex = index;
  }

  public int getTargetVolumeIndex()
  {
    return targetVolumeIndex;
  }

  public void setCandidate(VolumeCopyCandidate cand)
  {
    this.cand = cand;
  }
  
  public VolumeCopyCandidate getCandidate()
  {
    return cand;
  }

  public void setSnapshots(List<Snapshot> snaps)
  {
    this.snaps = snaps;
    
  }

  public List<Snapshot> getSnapshots()
  {
    return snaps;
  }
  
  
  
}
