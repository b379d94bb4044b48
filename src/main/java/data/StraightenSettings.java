/*
 * Plain holder for rotation, mirroring, size and resolution settings, copied field by field.
 */
package data;

import resources.GlobalInfos;

public class StraightenSettings implements Cloneable {
    
  public int rotMode = GlobalInfos.NO_ROTATE;
  public int mirMode = GlobalInfos.NO_MIRROR;
  public boolean preset = true;
  public int width = 0;
  public int height = 0;
  public int res = 0;
  
  public StraightenSettings () { }
  
  /**
   * Copies every field except preset, which keeps its current value.
   */
  public void setStraightenSettings (StraightenSettings s) {
    rotMode = s.rotMode;
    mirMode = s.mirMode;
    width = s.width;
    height = s.height;
    res = s.res;
  }
  
  /**
   * The clone's preset starts as true whatever this one holds.
   */
  public StraightenSettings clone () {
    StraightenSettings cloned = new StraightenSettings();
    cloned.rotMode = rotMode;
    cloned.mirMode = mirMode;
    cloned.width = width;
    cloned.height = height;
    cloned.res = res;
    return cloned;
  }
  
}
