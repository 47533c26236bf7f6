/*
 * Holds one selectable server region for the list screen: resource ids for its URL string, display
 * name and icon, a region code, and a selected flag that the activity toggles so the adapter can
 * show which row is chosen.
 */
package bravelix.feiwu.bravelix;

public class ServerInfo {
    private int regionHttp;
    private String strRegionID;
    private int regionName;
    private int regionIcon;
    private boolean isSelected;
    /**
     * The int fields are Android resource ids, resolved by the activity and adapter through
     * getString, setText and setCompoundDrawablesWithIntrinsicBounds.
     */
    public ServerInfo(int regionHttp, String strRegionID, int regionName, int regionIcon, boolean isSelected)
    {
        this.regionHttp = regionHttp;
        this.strRegionID = strRegionID;
        this.regionName = regionName;
        this.regionIcon = regionIcon;
        this.isSelected = isSelected;
    }

    public int getRegionHttp(){
        return regionHttp;
    }

    public String getStrRegionID(){
        return strRegionID;
    }

    public int getRegionName(){
        return regionName;
    }

    public int getRegionIcon(){
        return regionIcon;
    }
    public boolean isSelected(){
        return isSelected;
    }

    public void setRegionHttp(int regionHttp){
        this.regionHttp = regionHttp;
    }

    public void setStrRegionID(String strRegionID){
        this.strRegionID = strRegionID;
    }

    public void setRegionName(int regionName){
        this.regionName = regionName;
    }

    public void setRegionIcon(int regionIcon){
        this.regionIcon = regionIcon;
    }

    public void setSelected(boolean isSelected){
        this.isSelected = isSelected;
    }
}
